/*
 * Holds the shared state of one DXF read pass: the drawing being filled, the name of the class
 * being read, keyed scratch data and deferred work. Objects register callbacks that wait for a
 * handle to be registered or for an object's finish step, and runners that wait for the whole read
 * to end. reset ends one unit of reading by running all pending finish-read callbacks and dropping
 * temporary data. complete calls reset and then runs the completion runners.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.AcSettings;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.HandleResolver;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DxfReadState {
	@NotNull
	private final Drawing drawing;
	/**
	 * Scratch values that reset clears, so they live only until the next reset or complete.
	 */
	private final Map<String,Object> temporaryData = new HashMap<String,Object>();
	/**
	 * Values that reset does not clear, so they last for the whole read.
	 */
	private final Map<String,Object> persistentData = new HashMap<String,Object>();
	private String currentAutocadClass;
	/**
	 * Pending callbacks per object, keyed by id so that each object has at most one callback per
	 * id.
	 */
	private final Map<DxfReadInterface,Map<String,Runnable>> finishReadResolvers = new HashMap<DxfReadInterface,Map<String,Runnable>>();
	/**
	 * Every handle registered so far, keyed by its numeric value, so later references can resolve
	 * at once.
	 */
	private final Map<Long,AcHandle> handleMap = new HashMap<Long,AcHandle>();
	/**
	 * Resolvers waiting for a handle value that has not been registered yet.
	 */
	private final Map<Long,Collection<HandleResolver>> handleResolver = new HashMap<Long,Collection<HandleResolver>>();
	/**
	 * Runners kept in insertion order and run first in, first out by complete.
	 */
	private final List<Runnable> completionRunners = new LinkedList<Runnable>();
	private boolean  inNeedOfSpecialization;

	public DxfReadState(@NotNull Drawing drawing) {
		this.drawing = drawing;
	}

	@NotNull
	public Drawing getDrawing() {
		return drawing;
	}

	@Nullable
	public String getCurrentAutocadClass() {
		return currentAutocadClass;
	}

	public void setCurrentAutocadClass(@Nullable String autocadClass) {
		this.currentAutocadClass = autocadClass;
	}

	/**
	 * Sets the currently read class to be partially implemented
	 * and thus in need of specialization
	 */
	public void setInNeedOfSpecialization() {
		inNeedOfSpecialization = true;
	}

	/**
	 * Clears the current class' in need of specialization flag.
	 */
	public void clearInNeedOfSpecialization() {
		inNeedOfSpecialization = false;
	}

	/**
	 * Returns {@code true} if the currently read class is
	 * partially implemented and waiting to be specialized.
	 * @return {@code true} if the currently read class is
	 * partially implemented and waiting to be specialized.
	 */
	public boolean isInNeedOfSpecialization() {
		return inNeedOfSpecialization;
	}

	/**
	 * Returns {@code true} if the current Autocad class matched the
	 * given class name
	 * @param autocadClass name of the class
	 * @return {@code true} if the current Autocad class matched the
	 * given class name
	 */
	public boolean isInAutocadClass(@NotNull String autocadClass){
		// Comparing from the argument side returns false when no current class is set, rather than
		// failing.
		return autocadClass.equals(currentAutocadClass);
	}

	public void setTemporaryData(@NotNull String tag,@NotNull Object data) {
		temporaryData.put(tag,data);
	}
	@Nullable
	public Object getTemporaryData(@NotNull String tag) {
		return temporaryData.get(tag);
	}
	@Nullable
	public Object removeTemporaryData(@NotNull String tag) {
		return temporaryData.remove(tag);
	}
	public void setPersistentData(@NotNull String tag,@NotNull Object data) {
		persistentData.put(tag,data);
	}
	@Nullable
	public Object getPersistentData(@NotNull String tag) {
		return persistentData.get(tag);
	}
	public void start(@NotNull AcFileObject object) {
		object.startReading(this);
	}
	public void finish(@NotNull AcFileObject object) {
		object.finishRead(this);
	}

	/**
	 * Removing the entry before running means each callback runs at most once, and reset will not
	 * run it again.
	 */
	public void runFinishReadResolvers(@NotNull DxfReadInterface object) {
		final Map<String,Runnable> resolver = finishReadResolvers.remove(object);
		if (resolver != null) {
			final  Collection<Runnable> runners = resolver.values();
			for (Iterator<Runnable> it = runners.iterator();it.hasNext(); ) {
				final Runnable runner = it.next();
				runner.run();
			}
		}
	}
	/**
	 * Runs every remaining finish-read callback of every object, in no set order. Each entry is
	 * removed before its callbacks run, and the loop checks the map again, so callbacks added
	 * while it runs are also run. Handle maps and persistent data are kept.
	 */
	public void reset() {
		currentAutocadClass = null;
		temporaryData.clear();
		while (! finishReadResolvers.isEmpty()) {
			final Map<String,Runnable> resolvers = finishReadResolvers.remove(finishReadResolvers.keySet().iterator().next());
			for (Iterator<Runnable> rt = resolvers.values().iterator(); rt.hasNext(); ) {
				final Runnable runner = rt.next();
				runner.run();
			}
		}
		finishReadResolvers.clear();
	}
	/**
	 * reset runs first, so all finish-read callbacks have run before any completion runner.
	 * Runners added while the loop runs are run too.
	 */
	public void complete() {
		reset();
		while (! completionRunners.isEmpty()) {
			completionRunners.remove(0).run();
		}
	}
	public void addCompletionRunner(@NotNull Runnable runner) {
		completionRunners.add(runner);
	}
	/**
	 * An earlier callback under the same id is run before it is replaced, so it is not silently
	 * lost.
	 */
	public void addFinishReadResolver(@NotNull DxfReadInterface object,@NotNull String id,@NotNull Runnable runner) {
		Map<String,Runnable> resolver = finishReadResolvers.get(object);
		if (resolver != null) {
			Runnable old = resolver.remove(id);
			if (old != null) {
				old.run();
			}
		} else {
			resolver = new HashMap<String,Runnable>();
			finishReadResolvers.put(object,resolver);
		}
		resolver.put(id,runner);
	}
	@Nullable
	public Runnable getFinishReadResolver(@NotNull DxfReadInterface object,@NotNull String id) {
		final Map<String,Runnable> resolver = finishReadResolvers.get(object);
		return resolver == null ? null : resolver.get(id);
	}

	@NotNull
	public AcVersion getVersion() {
		return drawing.getVersion();
	}
	public boolean isVersionSameOrNewer(@NotNull AcVersion version) {
		return drawing.getVersion().isSameOrNewer(version);
	}
	@NotNull
	public AcSettings.ReadMode getReadMode() {
		return drawing.getReadMode();
	}

	/**
	 * Returns true only if some resolvers were waiting for this value; each of them is resolved
	 * and the waiting list is dropped.
	 */
	public boolean registerHandle(@NotNull AcHandle handle) {
		handleMap.put(handle.getValue(),handle);
		final Long value = handle.getValue();
		final Collection<HandleResolver> resolvers = handleResolver.remove(value);
		if (resolvers != null) {
			for (Iterator<HandleResolver> it = resolvers.iterator(); it.hasNext(); ) {
				HandleResolver resolver = it.next();
				resolver.resolveTo(handle);
			}
			return true;
		}
		return false;
	}
	@Nullable
	public AcHandle getHandle(@NotNull Long handleValue) {
		return handleMap.get(handleValue);
	}
	/**
	 * Resolves at once if the handle is already known; otherwise queues the resolver until
	 * registerHandle sees that value.
	 */
	public void addHandleResolver(@NotNull Long handleValue,@NotNull HandleResolver resolver) {
		if (handleValue == 0) {
			// an empty reference: do nothing
			return;
		}
		AcHandle handle = getHandle(handleValue);
		if (handle != null) {
			resolver.resolveTo(handle);
		} else {
			Collection<HandleResolver> resolvers = handleResolver.get(handleValue);
			if (resolvers == null) {
				resolvers = new LinkedList<HandleResolver>();
				handleResolver.put(handleValue,resolvers);
			}
			resolvers.add(resolver);
		}
	}
	@NotNull
	public Set<Long> getUnresolvedReferences() {
		// The map's live key view, so it shrinks as handles get registered.
		return handleResolver.keySet();
	}
}
