/*
 * Turns the arrival text of a ProximoArribo into a display. Text like "N min. aprox." starts an
 * N-minute countdown that updates a number and a circular progress bar once per second. Any other
 * text, such as "Arribando", is shown as is in a large font. pa is restored from the arguments in
 * onCreate and then read in onCreateView.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;

/**
 * Shows the time left for one ProximoArribo. The one-argument constructor keeps pa in the
 * arguments, so a fragment that the system rebuilds through the empty constructor gets it back.
 */
public class Reloj extends Fragment {

    private ProximoArribo pa;
    private TextView textTimer;
    private ProgressBar barTimer;
    private CountDownTimer timer;

    public Reloj(){}

    public Reloj(ProximoArribo pa) {
        this.pa = pa;
        Bundle argumentos = new Bundle();
        argumentos.putSerializable("pa", pa);
        setArguments(argumentos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist. A fragment created through the empty constructor without
        // setArguments gets null here, and this line throws.
        pa = (ProximoArribo) getArguments().getSerializable("pa");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_reloj, container, false);

        textTimer = (TextView) view.findViewById(R.id.textTimer_tp);

        barTimer = (ProgressBar) view.findViewById(R.id.barTimer_tp);

        // The variants "Arribando Prog." and "Arribando aprox." are both reduced to "Arribando".
        // Afterwards they no longer contain "aprox.", so they take the plain-text branch.
        String t = pa.getArribo().replace("Arribando Prog.", "Arribando").replace("Arribando aprox.", "Arribando");

        if (t.contains("aprox.") && !t.contains("Arribando")) {

        try {

                // For "5 min. aprox." the split leaves "5", so min is 5. A non-numeric prefix
                // throws NumberFormatException, which is caught; the text then keeps its layout
                // default and no timer starts.
                int min = Integer.parseInt(t.split(" min. aprox.")[0]);

                textTimer.setText(String.valueOf(min));

                // Resetear barra
                barTimer.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                // Iniciar contador
                startTimer(min);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {

            textTimer.setTextSize(48);
            textTimer.setText(t);

        }

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // The countdown belongs to this view; a new view starts its own in onCreateView.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    private void startTimer(final int minuti) {

            // The total is minuti minutes in milliseconds, with a tick every second.
            timer = new CountDownTimer(minuti * 60 * 1000, 1000){

                @Override
                public void onTick(long leftTimeInMilliseconds) {

                    final int MINUTO = 60;

                    // The cast applies to leftTimeInMilliseconds before the division, so the
                    // result is whole seconds; 299,999 ms gives 299.
                    int seconds = (int) leftTimeInMilliseconds / 1000;

                    int maxSeconds = MINUTO * minuti;

                    barTimer.setMax(maxSeconds);
                    // Progress counts elapsed seconds out of the total. For a 5-minute timer with
                    // 299 s left, the bar is at 1 of 300.
                    barTimer.setProgress(maxSeconds - seconds);

                    // Whole minutes plus one. With 299 s left this shows 4 + 1 = 5', and with 59 s
                    // left it shows 1'.
                    String s = String.valueOf((seconds / MINUTO) + 1);

                    textTimer.setText(s+"'");

                }

                @Override
                public void onFinish() {

                        // Shown after the last tick, because the per-tick formula never produces
                        // 0.
                        textTimer.setText("0'");

                }

            }.start();

    }

}
