/*
 * Checked exception that wraps a failure to show a dialog and names the cause in its message.
 */
package kr.co.branetor.kplayer.dialog;

public class KDialogException extends Exception {

    private static final long serialVersionUID = -3348132256127375003L;

    public KDialogException(Throwable th) {
        super("cannot show Dialog by "+th, th);
    }
}
