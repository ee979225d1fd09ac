/*
 * Inflates the rate prompt and ties its three buttons to RatePreferences: creating the view stamps
 * the shown time, rate and never set the off flag, and every button ends by removing this fragment
 * from its parent manager, leaving the host screen in place.
 */
package leo.daily.horoscopes.rate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.RatePreferences;

/**
 * Rate prompt shown over the home screen on back. Showing it records the time; rating or "never"
 * turns it off for good, "later" only closes it.
 */
public class RateFragmentStart extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on each view creation, so a recreated fragment stamps the time again; setShowed
        // also sets the first-shown flag in the same edit.
        RatePreferences.setShowed(requireContext(), System.currentTimeMillis());
        view.findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The off flag is written before leaving for the store, so the prompt stays off
                // even when the user never comes back to the app.
                RatePreferences.setDialogOff(requireContext());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.http_market_link))));
                close();
            }
        });
        view.findViewById(R.id.laterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later writes nothing, so only the time stamped on showing stands.
                close();
            }
        });
        view.findViewById(R.id.neverBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatePreferences.setDialogOff(requireContext());
                close();
            }
        });
    }

    private void close() {
        // Only this fragment is removed; commit schedules it, so it runs after the click handler
        // returns.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
