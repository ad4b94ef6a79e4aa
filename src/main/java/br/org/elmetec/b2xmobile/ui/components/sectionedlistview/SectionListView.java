/*
 * Empty marker interface that the header and item classes here implement.
 */
package br.org.elmetec.b2xmobile.ui.components.sectionedlistview;

public interface SectionListView {
 
}
