package platform.com.mfluent.asp.datamodel.call;

import android.content.Context;
import android.os.Bundle;

/**
 * Answers one method of the provider's {@code call}.
 */
public interface CallHandler {

    Bundle call(Context context, String method, String arg, Bundle extras);
}
