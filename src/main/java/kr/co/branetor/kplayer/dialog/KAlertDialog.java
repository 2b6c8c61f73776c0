/*
 * Builds and shows a modal alert dialog from a bundled layout on a dimmed, translucent window. It
 * can hold an optional title, a message, custom view or list, and up to three buttons. The nested
 * Builder collects every setting into one KAlertParams object; create() hands that object to a new
 * dialog, and onCreate reads it to fill in the title, then the content, then the buttons. Settings
 * take effect only if made before the first show, because onCreate builds the views once. The list
 * can come from an array, a cursor or a caller's adapter, in a plain, single- or multi-choice
 * layout, and clicks reach DialogInterface listeners with the row position.
 */
package kr.co.branetor.kplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

import org.jdom.IllegalDataException;

public class KAlertDialog extends Dialog {
    
    /**
     * Holds the list built by setContent. It stays null when the content is a message or custom
     * view, which is why the positive button checks it before reading a checked position.
     */
    ListView listView;
    
    /**
     * Wraps the caller's context and uses a translucent, title-less theme. onCreate then clears
     * the window background so the inflated layout supplies the visible frame.
     */
    public KAlertDialog(Context context) {
        super(new ContextWrapper(context), android.R.style.Theme_Translucent_NoTitleBar);
    }
    
    /**
     * Plain holder for everything the Builder sets. The dialog reads it in onCreate and, for
     * multi-choice lists, writes click results back into mCheckedItems.
     */
    public static class KAlertParams {
        /**
         * Decides whether the back key cancels; the overridden setCancelable writes here.
         */
        public boolean mCancelable = true;

        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDissmissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;

        public View mCustomTitleView;
        public Drawable mIcon;

        public String mTitle;
        public String mMessage;

        public String mPosText, mNegText, mNeuText;
        public DialogInterface.OnClickListener mPosOnClickListener, mNegOnClickListener, mNeuOnClickListener;

        public View mView;
        /**
         * Array rows, used when no adapter is given; for plain and single-choice lists only when
         * mCursor is null.
         */
        public String[] mItems;
        /**
         * Shared by plain, single-choice, cursor and adapter lists; it receives the clicked row
         * position.
         */
        public DialogInterface.OnClickListener mOnClickListener;
        /**
         * For multi-choice, rows come from this cursor only when there is no adapter and no array;
         * other lists use it whenever it is set. mLabelColumn names the text column.
         */
        public Cursor mCursor;
        public String mLabelColumn;
        /**
         * Column whose value 1 marks a multi-choice row as checked; any other value leaves it
         * unchecked.
         */
        public String mIsCheckedColumn;
        public boolean mIsSingleChoice = false;
        public boolean mIsMultiChoice;
        /**
         * Stored by reference from the Builder. Multi-choice clicks write each row's new state
         * back into it, so the caller's array tracks the selection.
         */
        public boolean[] mCheckedItems;
        /**
         * Row to pre-check in single-choice mode; out-of-range values fall back to row 0.
         */
        public int mCheckedItem;
        public ListAdapter mAdapter;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
        public DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener;

    }
    
    /**
     * Must be set through setParams before the dialog is first shown, since onCreate reads it
     * without a null check.
     */
    KAlertParams mParams;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dims what is behind the dialog to half strength and removes the window background, so
        // the layout's own drawables form the visible frame.
        final Window w = getWindow();
        final WindowManager.LayoutParams params = w.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        w.setAttributes(params);
        w.setBackgroundDrawable(null);
        
        setCancelable(mParams.mCancelable);
        // The caller's key listener sees each key first; if it consumes the key, the default back
        // handling below is skipped.
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (mParams.mOnKeyListener != null) {
                    consumed = mParams.mOnKeyListener.onKey(dialog, keyCode, event);
                }
                if(consumed) return consumed;
                
                // Back key closes the dialog only when cancelable, but is consumed either way
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // This cancels, so the OnCancelListener runs and then the OnDismissListener.
                    if(mParams.mCancelable) cancel();
                    consumed = true;
                    break;
                }
                return consumed;
            }
        });
        // The layout must be set before the three fill-in methods, because they look up their
        // views by id in it.
        setContentView(R.layout.k_alert_dialog_2);
        
        setTitle();
        setContent();
        setButton();
        
        // Listeners are attached last from the params, so they replace any set directly on the
        // dialog before it was shown.
        setOnCancelListener(mParams.mOnCancelListener);
        setOnDismissListener(mParams.mOnDissmissListener);
    }
    
    /**
     * Only records the flag in the params; onCreate and the back-key handler read it from there.
     */
    @Override
    public void setCancelable(boolean flag) {
        mParams.mCancelable = flag;
    }
    
    /**
     * A null text hides a button. Otherwise a click calls that button's listener, if any, and then
     * dismisses the dialog.
     */
    private void setButton() {
        final Button posButton = (Button)findViewById(R.id.posButton);
        final Button negButton = (Button)findViewById(R.id.negButton);
        final Button neuButton = (Button)findViewById(R.id.neuButton);
        
        boolean isBtnVisible = false;
        if(mParams.mPosText != null) {
            posButton.setText(mParams.mPosText);
            posButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Positive reports the checked row in single-choice lists (for example 2 when
                    // the third row is selected) and 0 otherwise; negative and neutral always
                    // report 0.
                    int which = 0;
                    if (mParams.mIsSingleChoice && listView != null) {
                       which = listView.getCheckedItemPosition();
                    }
                    if(mParams.mPosOnClickListener != null) mParams.mPosOnClickListener.onClick(KAlertDialog.this, which);
                    dismiss();
                }
            });
            isBtnVisible = true;
        } else {
            posButton.setVisibility(View.GONE);
        }
        
        if(mParams.mNegText != null) {
            negButton.setText(mParams.mNegText);
            negButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(mParams.mNegOnClickListener != null) mParams.mNegOnClickListener.onClick(KAlertDialog.this, 0);
                    dismiss();
                }
            });
            isBtnVisible = true;
        } else {
            negButton.setVisibility(View.GONE);
        }
        
        if(mParams.mNeuText != null) {
            neuButton.setText(mParams.mNeuText);
            neuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(mParams.mNeuOnClickListener != null) mParams.mNeuOnClickListener.onClick(KAlertDialog.this, 0);
                    dismiss();
                }
            });
            isBtnVisible = true;
        } else {
            neuButton.setVisibility(View.GONE);
        }
        // The divider line shows only when at least one button is visible.
        if (isBtnVisible) findViewById(R.id.line).setVisibility(View.VISIBLE); 
        else findViewById(R.id.line).setVisibility(View.GONE); 
    }
    
    /**
     * Content precedence is custom view, then message, then list. A message set together with
     * items hides the list, and with none of them the message view is left as inflated.
     */
    private void setContent() {
        final FrameLayout contentLayout = (FrameLayout)findViewById(R.id.content);
        final TextView message = (TextView)findViewById(R.id.message);
        
        if(mParams.mView != null) {
            message.setVisibility(View.GONE);
            contentLayout.addView(mParams.mView);
        } else {
            if(mParams.mMessage != null) {
                message.setText(mParams.mMessage);
                // The icon appears only alongside a message, drawn to the left of the text at its
                // own size.
                if(mParams.mIcon != null)
                    message.setCompoundDrawablesWithIntrinsicBounds(mParams.mIcon, null, null, null);
            } else {
                if(mParams.mItems != null || mParams.mCursor != null || mParams.mAdapter != null) {
                    message.setVisibility(View.GONE);
                    listView = createListView();
                    contentLayout.addView(listView);
                }
            }
        }
    }
    
    /**
     * A caller adapter is used as is. Otherwise multi-choice prefers the array over the cursor,
     * while other lists prefer the cursor over the array. Clicks and choice mode are wired
     * afterwards.
     */
    private ListView createListView() {
        // This local shadows the field; setContent stores the returned list into the field.
        final ListView listView = new ListView(getContext());
        int layoutId;
        ListAdapter adapter = mParams.mAdapter;
        if(mParams.mIsMultiChoice) {
            if (adapter == null) {
                if (mParams.mItems != null) {
                    adapter = new ArrayAdapter<String>(getContext(),
                          android.R.layout.select_dialog_multichoice, android.R.id.text1,
                          mParams.mItems) {
                      // Checks a row as it is drawn when its array entry is true. A false entry
                      // does not clear a check already on the list.
                      @Override
                      public View getView(int position, View convertView, ViewGroup parent) {
                          View view = super.getView(position, convertView, parent);
                          if (mParams.mCheckedItems != null) {
                              boolean isItemChecked = mParams.mCheckedItems[position];
                              if(isItemChecked) listView.setItemChecked(position, true);
                          }
                          return view;
                      }
                    };
                } else if (mParams.mCursor != null) {
                    adapter = new CursorAdapter(getContext(), mParams.mCursor, false) {
                        private final int mLabelIndex;
                        private final int mIsCheckedIndex;

                        {
                            Cursor cursor = getCursor();
                            mLabelIndex = cursor.getColumnIndexOrThrow(mParams.mLabelColumn);
                            mIsCheckedIndex = cursor.getColumnIndexOrThrow(mParams.mIsCheckedColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            final CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
                            text.setText(cursor.getString(mLabelIndex));
                            // Checked state is pushed to the list per row as it binds: a value of
                            // 1 checks the row, while 0 or 2 unchecks it.
                            listView.setItemChecked(cursor.getPosition(), cursor.getInt(mIsCheckedIndex) == 1);
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            final LayoutInflater inflater = LayoutInflater.from(context);
                            final View view = inflater.inflate(android.R.layout.select_dialog_multichoice, parent, false);
                            return view;
                        }
                    };
                }
            }
        } else {
            // Single-choice rows get the radio-style platform layout, plain lists a text-only row.
            layoutId = mParams.mIsSingleChoice ? 
                    android.R.layout.select_dialog_singlechoice : android.R.layout.select_dialog_item;
            
            if(adapter == null) {
                // SimpleCursorAdapter, like any CursorAdapter, needs the cursor to have an _id
                // column.
                if(mParams.mCursor == null) 
                    adapter = new ArrayAdapter<String>(getContext(), layoutId, android.R.id.text1, mParams.mItems);
                else
                    adapter = new SimpleCursorAdapter(getContext(), layoutId, mParams.mCursor, 
                            new String [] { mParams.mLabelColumn }, new int [] { android.R.id.text1 });
            }
        }
        listView.setAdapter(adapter);

        // Item clicks go to the plain listener if one is set, else to the multi-choice listener.
        // Single-choice clicks keep the dialog open so the positive button can confirm.
        if(mParams.mOnClickListener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    mParams.mOnClickListener.onClick(KAlertDialog.this, position);
                    if(!mParams.mIsSingleChoice) dismiss();
                }
            });
        } else if(mParams.mOnMultiChoiceClickListener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // The list has already toggled the row by now, so isItemChecked gives the new
                    // state; it is mirrored into the array and passed on.
                    if (mParams.mCheckedItems != null) 
                        mParams.mCheckedItems[position] = listView.isItemChecked(position);
                    mParams.mOnMultiChoiceClickListener.onClick(KAlertDialog.this, position, listView.isItemChecked(position));
                }
            });
        }
        
        // A zero cache colour hint keeps the list from painting an opaque background while
        // scrolling over the translucent window.
        listView.setCacheColorHint(0);
        
        if (mParams.mOnItemSelectedListener != null) listView.setOnItemSelectedListener(mParams.mOnItemSelectedListener);
        if (mParams.mIsSingleChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Example: with three rows, a checked item of 2 checks the third row, while 5 or -1
            // checks row 0.
            if(mParams.mCheckedItem >= 0 && mParams.mCheckedItem < adapter.getCount()) {
                listView.setItemChecked(mParams.mCheckedItem, true);
            } else {
                listView.setItemChecked(0, true);
            }
        } else if (mParams.mIsMultiChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        
        return listView;
    }
    
    /**
     * A custom title view replaces the text title; with neither, the title text view is hidden.
     */
    private void setTitle() {
        final FrameLayout titleLayout = (FrameLayout)findViewById(R.id.titleLayout);
        final TextView title = (TextView)findViewById(R.id.title);
        
        if(mParams.mCustomTitleView != null) {
            title.setVisibility(View.GONE);
            titleLayout.addView(mParams.mCustomTitleView);
        } else {
            if(mParams.mTitle != null) title.setText(mParams.mTitle);
            else title.setVisibility(View.GONE);
        }
    }
    
    /**
     * Called by Builder.create. The dialog keeps this same object, so later Builder calls still
     * change it until onCreate reads it.
     */
    void setParams(KAlertParams params) {
        this.mParams = params;
    }
    
    /**
     * The manager and tag are not used; this only calls show().
     */
    public void show(FragmentManager manager, String tag) {
        show();
    }
    
    /**
     * Cursor adapter whose bindView does nothing and whose newView returns null.
     */
    static class AlertCursorAdapter extends CursorAdapter {
        public AlertCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        public AlertCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {}

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {return null;}
    }
    
    /**
     * Maps a button constant to the matching params text and listener. It does nothing without
     * params or for other values, and it only has an effect before onCreate builds the buttons.
     */
    public void setButton(int whichButton, String text, DialogInterface.OnClickListener listener) {
        switch (whichButton) {
        case BUTTON3:
            if(mParams != null) {
                mParams.mPosText = text;
                mParams.mPosOnClickListener = listener;
            }
            break;
        case BUTTON1:
            if(mParams != null) {
                mParams.mNegText = text;
                mParams.mNegOnClickListener = listener;
            }
            break;
        case BUTTON2:
            if(mParams != null) {
                mParams.mNeuText = text;
                mParams.mNeuOnClickListener = listener;
            }
            break;
        }
    }
    
    /**
     * Collects settings into one KAlertParams. Setters return the builder for chaining, and the
     * int overloads resolve resources through the context first.
     */
    public static class Builder {
        private Context mContext;
        KAlertParams params;

        public Builder(Context context) {
            mContext = context;
            
            // A null context is rejected at once with an IllegalDataException.
            if (mContext == null) {
                throw new IllegalDataException("Context is null.");
            }
            
            params = new KAlertParams();
        }
        
        /**
         * Each call makes a new dialog sharing the same params object, so dialogs from one builder
         * see each other's changes.
         */
        public KAlertDialog create() {
            KAlertDialog dialog = new KAlertDialog(mContext);
            dialog.setParams(params);
            return dialog;
        }
        
        /**
         * Manager and tag are ignored; this creates and shows the dialog like show().
         */
        public KAlertDialog show(FragmentManager manager, String tag) {
            return show();
        }
        
        public Context getContext() {
            return mContext;
        }
        
        public Builder setCancelable(boolean cancelable) {
            params.mCancelable = cancelable;
            return this;
        }
        
        public Builder setIcon(int icon) {
            Drawable drawble = mContext.getResources().getDrawable(icon);
            setIcon(drawble);
            return this;
        }

        public Builder setMessage(String message) {
            params.mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            setMessage(mContext.getString(message));
            return this;
        }

        public Builder setTitle(String title) {
            params.mTitle = title;
            return this;
        }

        public Builder setTitle(int title) {
            setTitle(mContext.getString(title));
            return this;
        }

        public Builder setIcon(Drawable icon) {
            params.mIcon = icon;
            return this;
        }
        
        /**
         * setItems, setCursor, setAdapter and the single-choice setters all write the one click
         * listener field, so the last call wins.
         */
        public Builder setItems(String[] items, DialogInterface.OnClickListener onClickListener) {
            params.mItems = items;
            params.mOnClickListener = onClickListener;
            return this;
        }

        public Builder setItems(int items, DialogInterface.OnClickListener onClickListener) {
            String[] is = mContext.getResources().getStringArray(items);
            setItems(is, onClickListener);
            return this;
        }
        
        /**
         * OnClickListener here is DialogInterface's, inherited through Dialog; attribute names the
         * label column.
         */
        public Builder setCursor(final Cursor cursor, final OnClickListener listener, final String attribute) {
            params.mCursor = cursor;
            params.mOnClickListener = listener;
            params.mLabelColumn = attribute;
            return this;
        }

        public Builder setAdapter(final ListAdapter adapter, final OnClickListener listener) {
            params.mAdapter = adapter;
            params.mOnClickListener = listener;
            return this;
        }
        
        /**
         * The checkedItems array is kept, not copied, and is updated as rows are toggled.
         */
        public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems, 
                DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) {
            params.mIsMultiChoice = true;
            params.mItems = items;
            params.mCheckedItems = checkedItems;
            params.mOnMultiChoiceClickListener = onMultiChoiceClickListener;
            return this;
        }
        
        /**
         * isCheckedColumn holds 1 for checked rows; both column names are resolved only when the
         * list is built.
         */
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, 
                OnMultiChoiceClickListener listener) {
            params.mIsMultiChoice = true;
            params.mCursor = cursor;
            params.mIsCheckedColumn = isCheckedColumn;
            params.mLabelColumn = labelColumn;
            params.mOnMultiChoiceClickListener = listener;
            return this;
        }
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, 
                DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) {
            String[] items = mContext.getResources().getStringArray(itemsId);
            setMultiChoiceItems(items, checkedItems, onMultiChoiceClickListener);
            return this;
        }
        
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            params.mNegText = text;
            params.mNegOnClickListener = listener;
            return this;
        }
        
        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            setNegativeButton(mContext.getString(text), listener);
            return this;
        }
        
        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            params.mNeuText = text;
            params.mNeuOnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int text, DialogInterface.OnClickListener listener) {
            setNeutralButton(mContext.getString(text), listener);
            return this;
        }
        
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.mOnCancelListener = onCancelListener;
            return this;
        }
        
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            params.mOnDissmissListener = onDismissListener;
            return this;
        }
        
        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            params.mOnItemSelectedListener = listener;
            return this;
        }
        
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            params.mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            params.mPosText = text;
            params.mPosOnClickListener = listener;
            return this;
        }
        
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            setPositiveButton(mContext.getString(text), listener);
            return this;
        }
        
        /**
         * checkedItem picks the initially checked row; row clicks report their position but leave
         * the dialog open.
         */
        public Builder setSingleChoiceItems(String[] items, int checkedItem, OnClickListener listener) {
            params.mIsSingleChoice = true;
            params.mItems = items;
            params.mCheckedItem = checkedItem;
            params.mOnClickListener = listener;
            return this;
        }
        
        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String label, 
                OnClickListener listener) {
            params.mIsSingleChoice = true;
            params.mCursor = cursor;
            params.mLabelColumn = label;
            params.mCheckedItem = checkedItem;
            params.mOnClickListener = listener;
            return this;
        }
        
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            String[] items = mContext.getResources().getStringArray(itemsId);
            setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }
        
        /**
         * A caller adapter bypasses the built-in row layouts and is never replaced by the array or
         * cursor.
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            params.mIsSingleChoice = true;
            params.mAdapter = adapter;
            params.mCheckedItem = checkedItem;
            params.mOnClickListener = listener;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            params.mCustomTitleView = customTitleView;
            return this;
        }
        
        /**
         * A custom view takes priority over any message or list.
         */
        public Builder setView(View view) {
            params.mView = view;
            return this;
        }
        
        public KAlertDialog show() {
            KAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
    
    /**
     * Button constants are the layout's view ids. setButton(int, ...) maps BUTTON3 to positive,
     * BUTTON1 to negative and BUTTON2 to neutral.
     */
    public static final int BUTTON1 = R.id.negButton;
    public static final int BUTTON2 = R.id.neuButton;
    public static final int BUTTON3 = R.id.posButton;
}
