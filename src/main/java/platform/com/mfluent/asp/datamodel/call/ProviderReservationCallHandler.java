package platform.com.mfluent.asp.datamodel.call;

import android.content.Context;
import android.os.Bundle;

import com.bridatix.log.Log;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods;

import platform.com.mfluent.asp.framework.IASPApplication2;
import platform.com.mfluent.asp.framework.ServiceLocatorSLPF;

/**
 * A client app (its package in {@code arg}) reserves the provider: the platform is initialised if it is not yet.
 */
public class ProviderReservationCallHandler implements CallHandler {

    @Override
    public Bundle call(final Context context, final String method, final String arg, final Bundle extras) {
        Log.i(this, "provider reserved by " + arg);
        final IASPApplication2 asp = ServiceLocatorSLPF.get(IASPApplication2.class);
        if (asp != null) {
            asp.initialize1();
        }
        final Bundle result = new Bundle();
        result.putBoolean(CallMethods.KEY_RESULT, asp != null && asp.isInitialized());
        return result;
    }
}
