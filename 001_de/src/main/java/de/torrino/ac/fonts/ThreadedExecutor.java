/*
 * Runs each posted task on a new thread and ignores priority and context; it keeps no handles,
 * counts or cancellation.
 */
package de.torrino.ac.fonts;

import unnamed.TaskLifecycle;
import unnamed.TaskPriority;
import unnamed.TaskScheduler;

final class ThreadedExecutor implements TaskScheduler {
			@Override
			public long post(final TaskPriority priority, final Object context, final Runnable task) {
				(new Thread(task)).start();
				// No handle is kept, so -1 is returned, and cancel always reports false.
				return -1;
			}

			@Override
			public long post(final TaskPriority priority, final TaskLifecycle lifecycle, final Runnable task) {
				// The lifecycle is notified before the guarded task starts, and it then serves as
				// the context.
				lifecycle.onScheduled();
				return post(priority, (Object) lifecycle, new GuardedRunnable(this, lifecycle, task));
			}

			@Override
			public int countFor(final Object context) {
				return -1;
			}

			@Override
			public boolean cancel(final long taskHandle) {
				return false;
			}
		}
