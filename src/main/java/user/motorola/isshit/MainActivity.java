/*
 * Fills the root layout with text views of random size, colour and position, each drifting across
 * the screen and pulsing in opacity, while a central text fades in and out endlessly and opens a
 * fixed web address when tapped. Each drifting view runs two chains that restart themselves. In
 * the movement chain, MoveEndListener starts the next ValueAnimator leg when one ends. In the
 * opacity chain, AlphaLoopRunnable, posted on the view, starts the next fade. The central text
 * alternates because FadeInListener and FadeOutListener each start the other's animation.
 * onDestroy ends the movement chains through the animator that each view stores as its tag.
 */
package user.motorola.isshit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends Activity {

    private Handler handler = new Handler();
    private TextView clickableText;
    private RelativeLayout rootLayout;
    private Animation fadeIn, fadeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rootLayout = findViewById(R.id.rootLayout);

        // Aggiungi scritte di sfondo
        addBanTexts(15); // numero scritte animate

        // Scritta cliccabile centrale + animazioni
        clickableText = findViewById(R.id.clickable_text);
        // Both animations are loaded once and reused on every cycle, so the two listener objects
        // hand the same pair back and forth.
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // Listener per animazioni
        fadeIn.setAnimationListener(new FadeInListener());
        fadeOut.setAnimationListener(new FadeOutListener());

        // Avvia animazione iniziale
        clickableText.startAnimation(fadeIn);

        // Click per aprire browser
        clickableText.setOnClickListener(new OpenProfileListener());
    }

    /**
     * Aggiunge scritte di sfondo con movimento fluido e opacità variabile
     */
    private void addBanTexts(int count) {
        // One Random is shared by every view and passed down to all later legs and fades.
        Random rand = new Random();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        for (int i = 0; i < count; i++) {
            TextView tv = new TextView(this);
            tv.setText("BAN THIS SON OF A BITCH!");
            // nextInt(13) yields 0 to 12, so text size ranges from 20 to 32 sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 + rand.nextInt(13));
            // The colour's own alpha is fixed at 180 of 255, while the view alpha set next varies
            // on top of it.
            tv.setTextColor(Color.argb(180, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
            tv.setAlpha(0.7f + rand.nextFloat() * 0.3f);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            // The bounds leave about 250 px on the right and 100 px at the bottom for the text.
            // Math.max keeps the bound at least 1 because nextInt throws for bounds of 0 or less;
            // on a 200 px wide screen, 200 - 250 = -50 becomes 1, so the margin is 0.
            params.leftMargin = rand.nextInt(Math.max(screenWidth - 250, 1));
            params.topMargin = rand.nextInt(Math.max(screenHeight - 100, 1));

            rootLayout.addView(tv, params);

            // The first leg starts once the text is laid out at its margins; before that getX()
            // and getY() are 0, and the text would jump to the top-left corner.
            tv.post(() -> startRandomMove(tv, rand, screenWidth, screenHeight));
            // The opacity loop does not depend on layout, so it starts at once rather than in the
            // posted task.
            startAlphaAnimationLoop(tv, rand);
        }
    }

    /**
     * Movimento lineare verso un punto casuale, poi riparte
     */
    private void startRandomMove(View view, Random rand, int screenWidth, int screenHeight) {
        // These are the same bounds as the initial margins, so every target stays in the area
        // where the texts started.
        int xBound = Math.max(screenWidth - 250, 1);
        int yBound = Math.max(screenHeight - 100, 1);

        final float startX = view.getX();
        final float startY = view.getY();
        final float endX = rand.nextInt(xBound);
        final float endY = rand.nextInt(yBound);

        // Durata variabile in base alla distanza
        double distance = Math.hypot(endX - startX, endY - startY);
        // The cast binds before the division, so the distance is truncated and then halved as an
        // integer. From (0,0) to (300,400) the distance is 500 and adds 250 ms, giving a duration
        // between 1250 and 2749 ms.
        int duration = 1000 + rand.nextInt(1500) + (int) distance / 2;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());

        // The start is read from the view when each leg begins, so each leg continues from where
        // the previous one stopped.
        animator.addUpdateListener(new MoveUpdateListener(view, startX, endX, startY, endY));

        // Avvia nuovo spostamento dopo il termine
        animator.addListener(new MoveEndListener(view, rand, screenWidth, screenHeight));

        // The text holds its current leg, so that onDestroy can cancel it.
        view.setTag(animator);
        // Each leg overwrites the tag, so the tag always holds the leg that is currently running.
        animator.start();
    }

    /**
     * Varia l'opacità delle scritte e si ripete con delay casuale
     */
    private void startAlphaAnimationLoop(TextView tv, Random rand) {
        // The target is chosen by coin flip between fully opaque and nearly transparent. The fade
        // starts from the current alpha, so the view never jumps.
        final float targetAlpha = rand.nextBoolean() ? 1f : 0.1f;
        int duration = 800 + rand.nextInt(1200);
        // The delay exceeds the fade duration by 400 to 1599 ms, so the next fade begins after
        // this one ends and the view rests at its target meanwhile. For example, a 1000 ms fade
        // gives a delay of 1400 to 2599 ms.
        int delay = duration + 400 + rand.nextInt(1200);

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(tv.getAlpha(), targetAlpha);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.addUpdateListener(new AlphaUpdateListener(tv));

        alphaAnim.start();

        // Ripeti con delay variabile
        tv.postDelayed(new AlphaLoopRunnable(tv, rand), delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (clickableText != null) clickableText.clearAnimation();
        // Without its listeners the cancelled leg starts no next one, so the chain ends here.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            // Only children whose tag is an Animator are touched. Any other child of the layout is
            // skipped.
            Object move = rootLayout.getChildAt(i).getTag();
            if (move instanceof Animator) {
                ((Animator) move).removeAllListeners();
                ((Animator) move).cancel();
            }
        }
    }

    // --- Inner classes ---
    private class MoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View view;
        private final float startX, endX, startY, endY;
        MoveUpdateListener(View v, float startX, float endX, float startY, float endY) {
            view = v; this.startX = startX; this.endX = endX; this.startY = startY; this.endY = endY;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is a fraction from 0 to 1 that is applied to both axes. For
            // example, startX 100, endX 300 and fraction 0.25 give x = 150.
            float fraction = (float) animation.getAnimatedValue();
            view.setX(startX + (endX - startX) * fraction);
            view.setY(startY + (endY - startY) * fraction);
        }
    }

    private class MoveEndListener extends AnimatorListenerAdapter {
        private final View view;
        private final Random rand;
        private final int screenWidth, screenHeight;

        MoveEndListener(View v, Random rand, int screenWidth, int screenHeight) {
            view = v;
            this.rand = rand;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Animator.cancel also calls onAnimationEnd, so onDestroy must remove this listener
            // before cancelling, or a new leg would start.
            startRandomMove(view, rand, screenWidth, screenHeight);
        }
    }

    private class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final TextView tv;
        AlphaUpdateListener(TextView tv) { this.tv = tv; }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            tv.setAlpha((float) animation.getAnimatedValue());
        }
    }

    private class AlphaLoopRunnable implements Runnable {
        private final TextView tv;
        private final Random rand;
        AlphaLoopRunnable(TextView tv, Random rand) { this.tv = tv; this.rand = rand; }
        @Override
        public void run() {
            // The new fade starts from the view's alpha at this moment, which is normally the
            // previous target.
            startAlphaAnimationLoop(tv, rand);
        }
    }

    private class FadeInListener implements Animation.AnimationListener {
        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationEnd(Animation animation) {
            // Each listener starts the opposite animation when its own ends, and this alternation
            // is what keeps the central text pulsing.
            clickableText.startAnimation(fadeOut);
        }
        @Override public void onAnimationRepeat(Animation animation) {}
    }

    private class FadeOutListener implements Animation.AnimationListener {
        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationEnd(Animation animation) {
            clickableText.startAnimation(fadeIn);
        }
        @Override public void onAnimationRepeat(Animation animation) {}
    }

    private class OpenProfileListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stops the central fade cycle before the browser is launched.
            clickableText.clearAnimation();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://profile.example/user/000000"));
            // resolveActivity returns null when no app can handle ACTION_VIEW for the URI. Since
            // startActivity would then throw ActivityNotFoundException, a toast is shown instead.
            if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
            else Toast.makeText(MainActivity.this, "Nessun browser disponibile", Toast.LENGTH_SHORT).show();
        }
    }
}
