/*
 * Holds one header text, set once in the constructor and returned unchanged by getText.
 */
package br.org.elmetec.b2xmobile.ui.components.sectionedlistview;

public class SectionListViewHeader implements SectionListView {

    private String mHeader;

    public SectionListViewHeader(String header){
        mHeader = header;
    }

    public final String getText() {
        return mHeader;
    }

}
