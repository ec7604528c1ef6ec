// Stand-in for the Maps SDK's SupportMapFragment, written for this app: a plain fragment (its
// view is an empty FrameLayout, nothing is rendered) that owns one GoogleMap and hands it to
// getMapAsync's callback at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mapa);
    }

    /** The map of this fragment, for tests. */
    public GoogleMap getGoogleMap() {
        return mapa;
    }
}
