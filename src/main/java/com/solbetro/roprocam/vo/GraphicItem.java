package com.solbetro.roprocam.vo;

/**
 * One option of a settings list (a resolution, a loop length, a level), with its selected mark.
 */
public class GraphicItem {
	private String name;
	/**
	 * Nothing here keeps a single item of a list selected.
	 */
	private boolean select;

	public GraphicItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
