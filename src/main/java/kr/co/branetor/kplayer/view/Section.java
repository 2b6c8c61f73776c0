package kr.co.branetor.kplayer.view;

/**
 * Key of one section in SectionedAdapter and its subclasses; its header shows the title. Sections
 * are told apart by identity, so two sections with the same title (or none) stay separate.
 */
public class Section {
	private String mTitle;

	public Section(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}
}
