/*
 * Checks that calls through the interface returned by TrustedWebActivityCallback.Stub.asInterface
 * reach the stub's onCallback in order, with arguments unchanged, and that asInterface(null)
 * yields null. Robolectric supplies a working Bundle.
 */
package app.trusted.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrustedWebActivityCallbackTest {

    @Test
    public void proxyDeliversNameAndBundleToTheStub() throws Exception {
        // Each call is recorded so order and arguments can be compared after both calls.
        List<String> names = new ArrayList<>();
        List<Bundle> bundles = new ArrayList<>();
        TrustedWebActivityCallback.Stub stub = new TrustedWebActivityCallback.Stub() {
            @Override
            public void onCallback(String callbackName, Bundle args) {
                names.add(callbackName);
                bundles.add(args);
            }
        };
        TrustedWebActivityCallback proxy = TrustedWebActivityCallback.Stub.asInterface(stub);
        Bundle args = new Bundle();
        args.putInt("count", 2);

        proxy.onCallback("onVerified", args);
        // A null bundle must arrive as null, not as an empty bundle.
        proxy.onCallback("onClosed", null);

        assertEquals(List.of("onVerified", "onClosed"), names);
        assertEquals(2, bundles.get(0).getInt("count"));
        assertNull(bundles.get(1));
        assertNull(TrustedWebActivityCallback.Stub.asInterface(null));
    }
}
