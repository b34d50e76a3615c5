/*
 * Callbacks run on the controller's worker thread, not on the thread that called login or logout.
 */
package com.sm.SlingGuide.BellLogin;

public interface IBellLoginListener {
	public void onFailed(int iErr, String errMsg);

	public void onLoginSuccess(BellLoginResponse loginResponse);

	public void onLogoutSuccess();

	public void onAccountList(BellLoginResponse response);
}
