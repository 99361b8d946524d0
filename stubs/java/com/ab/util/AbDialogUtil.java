/* Stand-in for andbase's AbDialogUtil (no registry serves andbase): shows one plain android.app.Dialog at a
 * time with the given view as content, optionally with enter/exit animators on that view. */
package com.ab.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class AbDialogUtil {
	private static Dialog dialog;
	private static View dialogView;
	private static int exitAnimator;

	public static void showDialog(View view, int gravity) {
		show(view, gravity, 0, 0);
	}

	/** The pop animators are for fragment back-stack pops in andbase; there is no back stack here, so they are unused. */
	public static void showDialog(View view, int enterAnimator, int exitAnimator, int popEnterAnimator,
			int popExitAnimator) {
		show(view, Gravity.CENTER, enterAnimator, exitAnimator);
	}

	/** Dismisses the dialog shown now, if any: after its exit animator ends, or at once without one. */
	public static void removeDialog(Context context) {
		final Dialog current = dialog;
		if (current == null) {
			return;
		}
		Animator exit = current.isShowing() ? load(dialogView, exitAnimator) : null;
		dialog = null;
		dialogView = null;
		if (exit == null) {
			current.dismiss();
			return;
		}
		exit.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				current.dismiss();
			}
		});
		exit.start();
	}

	private static void show(View view, int gravity, int enterAnimator, int exitAnimator) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		Dialog d = new Dialog(view.getContext());
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(view);
		d.getWindow().setGravity(gravity);
		d.show();
		dialog = d;
		dialogView = view;
		AbDialogUtil.exitAnimator = exitAnimator;
		Animator enter = load(view, enterAnimator);
		if (enter != null) {
			enter.start();
		}
	}

	/** The animator resource with the view as target, or null if there is none or it cannot be loaded. */
	private static Animator load(View view, int resId) {
		if (resId == 0) {
			return null;
		}
		try {
			Animator animator = AnimatorInflater.loadAnimator(view.getContext(), resId);
			animator.setTarget(view);
			return animator;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
}
