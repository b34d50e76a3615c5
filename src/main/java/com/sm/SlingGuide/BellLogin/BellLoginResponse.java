/*
 * Plain holder that BellLoginController.parseData fills by writing the public fields directly from
 * the XML reply. isMultipleAccounts decides whether the listener receives it through onAccountList
 * or onLoginSuccess.
 */
package com.sm.SlingGuide.BellLogin;

public class BellLoginResponse {

	public boolean		_bRememberMe;
	public String		_accountNumber;
	public String		_firstName;
	public String		_lastName;
	public String		_email;
	public String		_slingToken;
	public String		_encUsername;
	public String		_encPassword;
	public String[]		_accounts;
	
	public boolean isRememberMeON(){
		return _bRememberMe;
	}

	public boolean isMultipleAccounts() {
		return (_accounts != null && _accounts.length > 0);
	}
	public String getEncUsername(){
		return _encUsername;
	}
	public String getEncPassword(){
		return _encPassword;
	}
	public String getSlingToken(){
		return _slingToken;
	}
	public String[] getAccounts(){
		return _accounts;
	}
	/**
	 * Returns the single AccountNumber element's text from the reply.
	 */
	public String getSelectedAccount(){
		return _accountNumber;
	}
}
