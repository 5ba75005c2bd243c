package net.dortador.illumiWiFi;

import android.support.v4.app.Fragment;

/**
 * Home screen. Nothing opens it yet; it has no layout and no listener.
 */
public class ChomeFragment extends Fragment {

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public ChomeFragment() {
        // Required empty public constructor
    }

}
