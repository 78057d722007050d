/*
 * Reports whether the device holds at least one account of the "com.google" type by asking the
 * Android AccountManager for accounts of that type and logging which case applies.
 */
package uicommon.com.mfluent.asp.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.bridatix.log.Log;

public class AccountUtil {

	private static final String TAG = "mfl_AccountUtil";
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public static boolean hasGoogleAccount(Context context) {
		boolean googleAccountExist;
		Account[] googleAccounts = getAccountsByType(context, GOOGLE_ACCOUNT_TYPE);

		// A null array and an empty one both count as no Google account, so only an array of
		// length one or more returns true.
		if (googleAccounts != null && googleAccounts.length > 0) {
			googleAccountExist = true;
			Log.d(TAG,"[hasGoogleAccount] - Google Account exist");
		} else {
			googleAccountExist = false;
			Log.w(TAG,"[hasGoogleAccount] - No Google Account");
		}

		return googleAccountExist;
	}

	private static Account[] getAccountsByType(Context context, String accountType) {
		AccountManager accountManager = AccountManager.get(context);
		return accountManager.getAccountsByType(accountType);
	}
}
