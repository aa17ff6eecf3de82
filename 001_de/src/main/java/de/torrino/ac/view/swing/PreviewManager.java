package de.torrino.ac.view.swing;

import de.torrino.autocad.AppException;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;
import de.torrino.autocad.DocumentLoader;
import de.torrino.autocad.LoadContext;
import de.torrino.ac.database.DrawingException;
import de.torrino.ac.model.standard.spatial.ClipRenderer;
import de.torrino.ac.model.standard.spatial.NamedSpatialItem;
import de.torrino.ac.model.standard.spatial.SpatialModelConverter;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import unnamed.BlockScope;
import unnamed.BoundingBoxImpl;
import unnamed.ImageFitter;
import unnamed.Point2;
import unnamed.Point32;
import unnamed.ResolvedAttributes;
import unnamed.Settings;
import unnamed.SoftValueMap;
import unnamed.SortPair;
import unnamed.TaskPriority;
import unnamed.TaskScheduler;
import unnamed.Transform3D;
import unnamed.Transforms;

/**
 * Creates previews for CAD files
 */
public class PreviewManager {
  static {
    // preload resources
    I18n.addResourceBundle("de.torrino.ac.view.swing.PreviewResourceBundle");
  }

  // whether to save the preview images for debugging
  private final static boolean saveDebugImages = Settings.getBoolean("preview.save", false);
  /**
   * The default throttling policy.
   */
  public static final ThrottlePolicy DEFAULT_POLICY = new ThreadLimitPolicy();

  // the maximum number of threads to create for preview creation
  private static final int maxThreads = Settings.getInt("preview.maxthreads", Integer.MAX_VALUE);
  // the image to display while waiting for completion
  private static final Image waitImage = Settings.loadImage("/de/torrino/gimmicks/resources/wait.png");
  // the image to display for too large images
  private static final Image fatImage = Settings.loadImage("/de/torrino/gimmicks/resources/fat.png");
  // the image to display for empty files
  private static final Image emptyImage = Settings.loadImage("/de/torrino/gimmicks/resources/empty.png");
  // the image to display in case of a failure while loading
  private static final Image errorImage = Settings.loadImage("/de/torrino/gimmicks/resources/error64.png");
  /**
   * Shared result for directories and failed loads; callbacks get a null image and null text.
   */
  private static final SortPair<Image, String> blankResult = SortPair.of((Image) null, (String) null);

  private final TaskScheduler taskQueue;
  private final ThrottlePolicy throttlePolicy;
  // all callback for the same path are gathered into a collection
  final Map<String,Collection<PreviewReadyCallback>> callbacks = new HashMap<String,Collection<PreviewReadyCallback>>();
  // caching areas
  private final Map<String, SortPair<Image,String>> resultCache = Collections.synchronizedMap(new SoftValueMap<String, SortPair<Image,String>>());
  /**
   * Shared by all managers; every access is guarded by synchronizing on the map itself.
   */
  private static final Map<String, BufferedImage> imageCache = new SoftValueMap<String, BufferedImage>();

  // the size of previews
  private final Dimension previewSize;
  // outer border in the preview
  private final int margin;
  private final Image errorPreview;
  /**
   * Also a marker: requestPreview and loadPreview compare against it by identity to tell a pending
   * path from a finished one.
   */
  private final SortPair<Image,String> waitPreview;
  private final SortPair<Image,String> fatPreview;
  private final SortPair<Image, String> emptyPreview;
  /**
   * Compared against estimateLoadCost, not against the raw file length.
   */
  private final long sizeLimit;
  private final LoadContext fileSource;
  private final DocumentLoader renderer;

  /**
   * Creates a new preview manager
   *
   * @param fileSource The source for raw files
   * @param renderer   The renderer to create the preview images
   * @param previewSize The size of preview images
   * @param margin     The margin around the image
   * @param throttlePolicy The policy to apply for throttling active preview rendering
   * @param sizeLimit  Maximum file size (approx.)
   */
  public PreviewManager(LoadContext fileSource, DocumentLoader renderer, Dimension previewSize, int margin, ThrottlePolicy throttlePolicy, long sizeLimit) {
    this(fileSource.getExecutor(), fileSource, renderer, previewSize, margin, throttlePolicy, sizeLimit);
  }

  /**
   * Creates a new preview manager
   *
   * @param taskQueue   The queue for asynchronous tasks
   * @param fileSource  The source for raw files
   * @param renderer    The renderer to create the preview images
   * @param previewSize The size of preview images
   * @param margin      The margin around the image
   * @param throttlePolicy The policy to apply for throttling active preview rendering
   * @param sizeLimit   Maximum file size (approx.)
   */
  public PreviewManager(TaskScheduler taskQueue, LoadContext fileSource, DocumentLoader renderer, Dimension previewSize, int margin, ThrottlePolicy throttlePolicy, long sizeLimit) {
    this.taskQueue = taskQueue;
    this.fileSource = fileSource;
    this.renderer = renderer;
    this.previewSize = previewSize;
    this.margin = margin;
    this.throttlePolicy = throttlePolicy;
    this.sizeLimit = sizeLimit;
    // Placeholders depend on previewSize, so each manager scales its own; rescaling is off so
    // small icons are not enlarged.
    waitPreview = SortPair.of(createScaledImage(waitImage, false), I18n.getString("de.torrino.ac.view.swing.PreviewManager#ttt#wait"));
    fatPreview = SortPair.of(createScaledImage(fatImage, false), I18n.getString("de.torrino.ac.view.swing.PreviewManager#ttt#fatFile"));
    emptyPreview = SortPair.of(createScaledImage(emptyImage, false), I18n.getString("de.torrino.ac.view.swing.PreviewManager#ttt#emptyFile"));
    errorPreview = createScaledImage(errorImage, false);
  }

  /**
   * Returns the task queue used by this instance
   * @return The task queue
   */
  public TaskScheduler getTaskQueue() {
    return taskQueue;
  }

  /**
   * Creates an image of preview size, copying the given source image into it keeping aspect ratio
   *
   * @param srcImage    The source image
   * @param allowRescale <code>true</code> to allow rescaling, if the source image is smaller than the preview area
   * @return The new image, fitted to the preview size
   */
  private BufferedImage createScaledImage(Image srcImage, boolean allowRescale) {
    // A new ARGB image starts fully transparent; a null source returns just that blank image.
    final BufferedImage image = new BufferedImage(previewSize.width, previewSize.height, BufferedImage.TYPE_INT_ARGB);
    if (srcImage != null) {
      new ImageFitter(srcImage, image, allowRescale);
    }
    return image;
  }

  /**
   * Immediately calls back with the image appropriate for the current state. While the preview
   * is still in processing, the callback is kept to be notified again once it is ready.
   *
   * @param filePath The file name to fetch a preview for
   * @param callback The callback to notify
   */
  public void requestPreview(String filePath, PreviewReadyCallback callback) {
    // Registered before the cache lookup, so a result published after the lookup still finds this
    // callback.
    addCallback(filePath, callback);
    SortPair<Image,String> result = resultCache.get(filePath);
    if (result == null) {
      result = waitPreview;
      resultCache.put(filePath, result);
    }
    // call back ASAP
    callback.onPreviewReady(filePath, result.first, result.second);
    if (result == waitPreview) {
      // Every request that sees the wait marker posts a load; loadPreview returns early once a
      // real result is cached.
      taskQueue.post(TaskPriority.Low, this, new LowPriorityLoad(this, filePath));
    } else {
      removeCallback(filePath, callback);
    }
  }

  private void removeCallback(String filePath, PreviewReadyCallback callback) {
    synchronized (callbacks) {
      Collection<PreviewReadyCallback> callbackList = callbacks.get(filePath);
      if (callbackList != null) {
        callbackList.remove(callback);
        if (callbackList.isEmpty()) {
          callbacks.remove(filePath);
        }
      }
    }
  }

  void queueLoad(String filePath) {
    // Same work as requestPreview's load, but posted one priority lower.
    taskQueue.post(TaskPriority.Lower, this, new LowerPriorityLoad(this, filePath));
  }

  private void addCallback(String filePath, PreviewReadyCallback callback) {
    synchronized (callbacks) {
      Collection<PreviewReadyCallback> callbackList = callbacks.get(filePath);
      if (callbackList == null) {
        callbackList = new LinkedList<PreviewReadyCallback>();
        callbacks.put(filePath, callbackList);
      }
      callbackList.add(callback);
    }
  }

  /**
   * Estimates the cost of converting the given file. DXF files count with their size,
   * other files with 10 times their size.
   *
   * @param file The file to estimate the load costs for
   * @return Estimated memory requirement
   */
  private static long estimateLoadCost(File file) {
    // Example: a 2 MB .dxf costs 2 MB, and a 2 MB file of any other type costs 20 MB. The
    // extension check ignores case.
    if (file.getName().toLowerCase().endsWith(".dxf")) {
      return file.length();
    } else {
      return 10 * file.length();
    }
  }

  /**
   * Loads the preview for the given file and notifies the registered callbacks.
   *
   * @param filePath The file name to fetch a preview for
   */
  final void loadPreview(String filePath) {
    {
      SortPair<Image, String> result = resultCache.get(filePath);
      // A finished result is republished instead of being computed again.
      if ((result != null) && (result != waitPreview)) {
        publishNow(filePath, result.first, result.second);
        return;
      }
    }
    // first try to load as an image
    try {
      BufferedImage srcImage;
      // The check and the load run under the shared lock, so only one image decode runs at a time
      // across all managers.
      synchronized (imageCache) {
        srcImage = imageCache.get(filePath);
        if (srcImage == null) {
          // not loaded...
          try {
            // Any failure here only means the file is not read as an image; the drawing loader is
            // tried next.
            srcImage = renderer.loadImage(filePath, fileSource.getLocator());
            if (srcImage != null) {
              imageCache.put(filePath, srcImage);
            }
          } catch (Throwable t) {
            // ... no problem => load the file as drawing
            Debug.trace(t);
          }
        }
      }

      if (srcImage != null) {
        // Rescaling is allowed here, so images smaller than the preview are enlarged.
        final BufferedImage image = createScaledImage(srcImage, true);
        if (saveDebugImages) {
          // save pictures for debug
          try {
            // Only when the preview.save setting is on; both files are written next to the input
            // file.
            ImageIO.write(srcImage, "PNG", new File(filePath + "_preview.png"));
            ImageIO.write(image, "PNG", new File(filePath + "_prepview.png"));
          } catch (Throwable t) {
            Debug.trace(t);
          }
        }
        SortPair<Image,String> result = SortPair.of((Image) image, (String) null);
        resultCache.put(filePath, result);
        publishImage(filePath, image);
        return;
      }
    } catch (Throwable t) {
      Debug.error(t);
    }

    // not an image => try to load as drawing
    final File file = new File(filePath);

    // directories cannot be loaded...
    if (file.isDirectory()) {
      // Directories get the blank result rather than an error image.
      storeResult(filePath, blankResult);
      return;
    }

    // check if the file is too large for preview
    if (file.exists() && (estimateLoadCost(file) > sizeLimit)) {
      storeResult(filePath, fatPreview);
      return;
    }

    // normal mode
    try {
      Document drawing = renderer.load(filePath, fileSource, null, null, null);
      SpatialModelConverter converter = new SpatialModelConverter();
      DrawingReader.read(converter, drawing);
      final NamedSpatialItem namedLayout = converter.getDefaultLayout();

      if (namedLayout != null) {
        BoundingBoxImpl bbox = namedLayout.getNode().getExtent(Transform3D.IDENTITY, drawing.getDefaultLayer());
        if (bbox.isValid()) {
          // determine size and calculate matrices
          final Point32 bounds = bbox.getSize();
          // Leaves the margin on each side plus one pixel. For example, a width of 128 with margin
          // 4 gives 119.
          final int drawableWidth = previewSize.width - 2 * margin - 1;
          final int drawableHeight = previewSize.height - 2 * margin - 1;
          // Model units per pixel. For example, a 238 by 50 box in a 119 by 119 area gives zooms
          // of 2 and about 0.42, so the scale is 0.5.
          final double zoomX = bounds.getX() / drawableWidth;
          final double zoomY = bounds.getY() / drawableHeight;
          final double maxZoom = Math.max(zoomX, zoomY);

          // Zero when the box has no extent in either direction; the empty preview is used then.
          if (maxZoom > 0) {
            final double zoomFactor = 1 / maxZoom;
            // determine the transformation matrix. Calculate image space with y down and x right.
            // so we turn the y around (-y)
            final Point2 bboxCenter = bbox.getCenter();
            final Point2 bboxMax = bbox.getMax();
            BufferedImage image = new BufferedImage(previewSize.width, previewSize.height, BufferedImage.TYPE_INT_ARGB);
            Transform3D transform = Transforms.translation3D(0.5 * (previewSize.width - 1), 0.5 * (previewSize.height - 1), 0)
                .multiply(Transforms.scale3D(zoomFactor, -zoomFactor, zoomFactor))
                .multiply(Transforms.translation3D(-bboxCenter.getX(), -bboxCenter.getY(), -bboxMax.getZ()));
            Graphics2D gfx = image.createGraphics();
            gfx.setColor(Color.black);
            // Fills the whole image black before the drawing is rendered on top.
            gfx.fillRect(0, 0, previewSize.width, previewSize.height);
            namedLayout.getNode().paint(BlockScope.BLACK,
                          new ClipRenderer(transform,
                              gfx,
                              new Rectangle(previewSize)),
                          new ResolvedAttributes(drawing.getDefaultLayer()));
            // Releases the graphics context; the image itself is kept for the cache.
            gfx.dispose();
            SortPair<Image,String> result = SortPair.of((Image) image, (String) null);
            resultCache.put(filePath, result);
            publishImage(filePath, image);
            return;
          }
        }
      }
      // leave an empty area if no data available
      SortPair<Image,String> result = emptyPreview;
      // Reached when there is no default layout, the box is invalid, or its extent is zero.
      resultCache.put(filePath, result);
      publishNow(filePath, result.first, result.second);
      return;
    } catch (DrawingException e) {
      /* ignore and put a blank image */
    } catch (AppException e) {
      // The error image is used, with the exception's message as the text; also for load errors.
      publishResult(filePath, errorPreview, e.getLocalizedMessage());
      return;
    } catch (OutOfMemoryError oom) {
      // Out of memory ends with the blank result, like the other failures; only the log message
      // depends on the policy.
      if (throttlePolicy.start()) {
        int removed = taskQueue.countFor(this);
        Debug.warn("Clearing %0 items from preview queue due to OOM: %1", removed, oom);
      } else {
        Debug.warn("OOM encountered during preview calculation: %0",oom);
      }
    } catch (Throwable t) {
      Debug.warn(t);
    }
    // DrawingException, out of memory and any other failure end here; this also releases the
    // waiting callbacks.
    storeResult(filePath, blankResult);
  }

  private void publishResult(String filePath, Image image, String text) {
    storeResult(filePath, SortPair.of(image, text));
  }

  private void storeResult(String filePath, SortPair<Image,String> result) {
    resultCache.put(filePath, result);
    // Always final, so the callbacks for this path are dropped once they have been notified.
    invokeCallbacks(filePath, result.first, result.second, true);
  }

  private void publishImage(String filePath, Image image) {
    // Leaves the cache alone; both callers store the result before publishing.
    invokeCallbacks(filePath, image, null, true);
  }

  private void publishNow(String filePath, Image image, String text) {
    invokeCallbacks(filePath, image, text, true);
  }

  private void invokeCallbacks(String filePath, Image image, String text, boolean final_) {
    // Callbacks always run on the Swing event thread, never on the thread that did the loading.
    SwingUtilities.invokeLater(new CallbackNotifier(this, final_, filePath, image, text));
  }
}
