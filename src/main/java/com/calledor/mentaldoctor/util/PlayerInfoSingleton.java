/*
 * Process-wide holder for the last type, page and page-visibility flag, read and written through
 * one shared instance.
 */
package com.calledor.mentaldoctor.util;

public class PlayerInfoSingleton {

	private String lastType;
	private boolean lastVisiblePage;
	private String lastPage;

	/**
	 * Created lazily on the first getInstance call and kept for the life of the class.
	 */
	private static PlayerInfoSingleton instance = null;
	public static PlayerInfoSingleton getInstance() {

		if (instance == null) {
			instance = new PlayerInfoSingleton();
		}
		return instance;
	}

	public String getLastType() {
		return lastType;
	}

	public boolean isLastVisiblePage() {
		return lastVisiblePage;
	}

	public String getLastPage() {
		return lastPage;
	}

	public void setLastType(String lastType) {
		this.lastType = lastType;
	}

	public void setLastVisiblePage(boolean lastVisiblePage) {
		this.lastVisiblePage = lastVisiblePage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	/**
	 * Sets all three values in one call.
	 */
	public void setData(String lastType, boolean lastVisiblePage, String lastPage) {
		this.lastType = lastType;
		this.lastVisiblePage = lastVisiblePage;
		this.lastPage = lastPage;
	}
}
