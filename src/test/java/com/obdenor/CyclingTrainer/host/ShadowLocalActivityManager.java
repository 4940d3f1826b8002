/*
 * Stands in for LocalActivityManager, the component that embeds one activity per tab. It keeps a
 * controller and a recorded lifecycle state for each id, in the order the ids were first started.
 * startActivity builds an activity the first time its id is seen and resumes it only if the parent
 * is already resumed. The parent's dispatch calls update estadoPadre: resume and pause reach only
 * the current id, while stop and destroy reach every id. mover brings one child from its recorded
 * state to the target with the intermediate controller calls.
 */
package com.obdenor.CyclingTrainer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side: the real LocalActivityManager needs ActivityThread internals that Robolectric lacks.
 * This one builds each embedded activity with Robolectric, with the TabActivity as its parent, and
 * moves it through its lifecycle as the parent moves, as a device does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	/**
	 * mover compares these values only for equality, so their order carries no meaning.
	 */
	private static final int CREATED = 1, RESUMED = 2, PAUSED = 3, STOPPED = 4, DESTROYED = 5;

	private Activity parent;
	/**
	 * Starts as CREATED, so a tab started during the parent's onCreate is only created;
	 * dispatchResume resumes it later.
	 */
	private int estadoPadre = CREATED;
	private String currentId;
	private final Map<String, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
	private final Map<String, Integer> estados = new LinkedHashMap<>();

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// Switching to another id pauses the one shown before; restarting the same id pauses
		// nothing.
		if (currentId != null && !currentId.equals(id)) mover(currentId, PAUSED);
		if (!controllers.containsKey(id)) {
			ActivityController<? extends Activity> c;
			try {
				// The activity class comes from the intent's component, so the intent must name an
				// explicit class.
				c = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			// The parent is set before create, so the child's onCreate already sees the
			// TabActivity as its parent.
			shadowOf(c.get()).setParent(parent);
			c.create().start().postCreate(null);
			controllers.put(id, c);
			// Recorded as CREATED even though start has run, so a later move to RESUMED calls only
			// resume, while a move from STOPPED restarts first.
			estados.put(id, CREATED);
		}
		currentId = id;
		if (estadoPadre == RESUMED) mover(id, RESUMED);
		// The child's window is returned so the TabHost can show its content.
		return controllers.get(id).get().getWindow();
	}

	private void mover(String id, int estado) {
		ActivityController<? extends Activity> c = controllers.get(id);
		int actual = estados.get(id);
		// Moving to the recorded state does nothing, and a destroyed child is never moved again.
		if (actual == estado || actual == DESTROYED) return;
		if (estado == RESUMED) {
			if (actual == STOPPED) c.restart();
			c.resume();
		} else if (estado == PAUSED) {
			if (actual == RESUMED) c.pause();
			else return;
		} else if (estado == STOPPED) {
			if (actual == RESUMED) c.pause();
			// From CREATED or PAUSED, stop is called directly; only RESUMED needs a pause first.
			c.stop();
		} else if (estado == DESTROYED) {
			if (actual == RESUMED) c.pause();
			// For example, a tab paused earlier is stopped and then destroyed, while one already
			// stopped is only destroyed.
			if (actual != STOPPED) c.stop();
			c.destroy();
		}
		estados.put(id, estado);
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = controllers.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		estadoPadre = CREATED;
	}

	@Implementation
	protected Bundle saveInstanceState() {
		// No per-tab state is saved, so nothing is restored on recreation.
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		estadoPadre = RESUMED;
		if (currentId != null) mover(currentId, RESUMED);
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		estadoPadre = PAUSED;
		if (currentId != null) mover(currentId, PAUSED);
	}

	@Implementation
	protected void dispatchStop() {
		estadoPadre = STOPPED;
		// Every child is stopped, including tabs that were only paused when the user switched away
		// from them.
		for (String id : controllers.keySet()) mover(id, STOPPED);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		estadoPadre = DESTROYED;
		for (String id : controllers.keySet()) mover(id, DESTROYED);
	}
}
