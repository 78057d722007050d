package uicommon.com.mfluent.asp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilTest {

    @Test
    public void googleAccountIsFoundOnlyWhenPresent() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AccountUtil.hasGoogleAccount(context));

        Shadows.shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
        assertTrue(AccountUtil.hasGoogleAccount(context));
    }
}
