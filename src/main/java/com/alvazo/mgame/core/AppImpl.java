/*
 * Platform-side counterpart installed with App.setImpl; App forwards property lookup, key-action
 * mapping, stopping, orientation, URLs, popups, catalog, purchases and ads to it.
 */
package com.alvazo.mgame.core;

public abstract class AppImpl {

	public abstract String getProperty(String name);

	public abstract int getKeyAction(int keyCode);

	public abstract void stop();

	public abstract boolean setOrientation(int orientation);

	public abstract void openUrl(String url);

	public abstract void openPopup();

	public abstract void flurryOpenCatalog();

	public abstract void showGooglePurchaseDialog();

	public abstract void showAd();

	public abstract void hideAd();

}
