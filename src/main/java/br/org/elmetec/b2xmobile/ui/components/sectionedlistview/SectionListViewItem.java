/*
 * Holds one content string, set once in the constructor and returned unchanged by getContent.
 */
package br.org.elmetec.b2xmobile.ui.components.sectionedlistview;

public class SectionListViewItem implements SectionListView {

    private String mContent;

    public SectionListViewItem(String content){
        mContent = content;
    }

    public final String getContent() {
        return mContent;
    }
}
