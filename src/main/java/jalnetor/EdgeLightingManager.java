/*
 * Keeps the edge-lighting gradient colours in step with the stored EdgeEntity records and fans
 * setting changes out to registered EdgeLightingListener objects. Store writes run through
 * AsyncRunner. When a write finishes, work moves to the main thread through MainThreadExecutor,
 * which reloads the colours and sends onRefresh. Each set... method and notifyRefresh deliver only
 * when EdgeColorUtils.isMainThread() holds; otherwise they repost themselves and retry. The to...
 * methods turn a seek bar progress into a pixel size, which callers then pass to the matching
 * set... method and to FloatLightingWindow.
 */
package jalnetor;

import android.content.Context;

import com.prisario.music.entity.EdgeEntity;

import java.util.LinkedList;
import java.util.List;

import util.AppContext;
import util.DensityUtil;
import util.MainThreadExecutor;

import app.settings2.EdgeColorUtils;

import data.AsyncRunner;
import app.data.EdgeEntityStore;

public class EdgeLightingManager {
    /**
     * Filled lazily by getInstance() and shared by its callers, so they see one listener list and
     * one colour array.
     */
    private static EdgeLightingManager instance;

    /**
     * Raw LinkedList of EdgeLightingListener in registration order. addListener rejects duplicates
     * by equals, and the set... methods walk the list in that order.
     */
    private final List listeners = new LinkedList<>();
    /**
     * Stays null until a reload finds at least one stored edge. After that it holds the stored
     * colours plus the first one repeated; for example, stored red, green and blue give {red,
     * green, blue, red}.
     */
    private int[] gradientColors;
    private int maxProgress = 100;
    /**
     * Application context taken from AppContext at construction; used only by the dp2px
     * conversions.
     */
    private Context context;

    public static EdgeLightingManager getInstance() {
        if (instance == null) {
            synchronized (EdgeLightingManager.class) {
                if (instance == null) {
                    instance = new EdgeLightingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Inserts the entity through AsyncRunner, then on the main thread starts a colour reload and
     * sends onRefresh. The reload goes back through AsyncRunner, so listeners can get onRefresh
     * before the new colours arrive through onGradientColorsChanged.
     */
    public void addEdge(final EdgeEntity entity) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                EdgeEntityStore.getInstance().insert(entity);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        EdgeLightingManager.this.reloadGradientColors();
                        EdgeLightingManager.this.notifyRefresh();
                    }
                });
            }
        });
    }

    /**
     * Adding the same listener twice is ignored, so each registered listener gets one callback per
     * change.
     */
    public void addListener(EdgeLightingListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Same path as addEdge, but deletes the entity. Deleting the last edge leaves gradientColors
     * at its previous value, because the reload returns early on an empty store.
     */
    public void removeEdge(final EdgeEntity entity) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                EdgeEntityStore.getInstance().delete(entity);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        EdgeLightingManager.this.reloadGradientColors();
                        EdgeLightingManager.this.notifyRefresh();
                    }
                });
            }
        });
    }

    /**
     * Returns the same array that was given to listeners and FloatLightingWindow; null before the
     * first non-empty reload.
     */
    public int[] getGradientColors() {
        return this.gradientColors;
    }

    /**
     * Passes progress, maxProgress and the bounds 12 and 2 to EdgeColorUtils.interpolate, then
     * runs the result through DensityUtil.dp2px with the application context.
     */
    public int toEdgeWidth(int progress) {
        return DensityUtil.dp2px(this.context, EdgeColorUtils.interpolate(progress, this.maxProgress, 12, 2));
    }

    /**
     * The four radius converters are identical, using bounds 60 and 0; they differ only in which
     * setting the caller applies the result to.
     */
    public int toInDownRadii(int progress) {
        return DensityUtil.dp2px(this.context, EdgeColorUtils.interpolate(progress, this.maxProgress, 60, 0));
    }

    public int toInTopRadii(int progress) {
        return DensityUtil.dp2px(this.context, EdgeColorUtils.interpolate(progress, this.maxProgress, 60, 0));
    }

    public int toOutDownRadii(int progress) {
        return DensityUtil.dp2px(this.context, EdgeColorUtils.interpolate(progress, this.maxProgress, 60, 0));
    }

    public int toOutTopRadii(int progress) {
        return DensityUtil.dp2px(this.context, EdgeColorUtils.interpolate(progress, this.maxProgress, 60, 0));
    }

    /**
     * Already on the main thread, it calls onAnimationSpeedChanged on each listener and returns.
     * Otherwise it posts a Runnable that calls this method again, which then takes the main-thread
     * branch. The other set... methods and notifyRefresh follow the same pattern.
     */
    public void setAnimationSpeed(final int speed) {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onAnimationSpeedChanged(speed);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setAnimationSpeed(speed);
            }
        });
    }

    /**
     * Sent by addEdge, removeEdge and updateEdge once their store write has finished.
     */
    public void notifyRefresh() {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onRefresh();
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyRefresh();
            }
        });
    }

    public void setEdgeWidth(final int width) {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onEdgeWidthChanged(width);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setEdgeWidth(width);
            }
        });
    }

    public void setLightingEnabled(final boolean isEnabled) {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onLightingEnabledChanged(isEnabled);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setLightingEnabled(isEnabled);
            }
        });
    }

    public void setInDownRadii(final int radii) {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onInDownRadiiChanged(radii);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setInDownRadii(radii);
            }
        });
    }

    public void setInTopRadii(final int radii) {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onInTopRadiiChanged(radii);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setInTopRadii(radii);
            }
        });
    }

    /**
     * The same array reference goes to every listener. When called from reloadGradientColors it is
     * the array held in gradientColors, so a listener that writes into it changes the manager's
     * array as well.
     */
    public void setGradientColors(final int[] colors) {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onGradientColorsChanged(colors);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setGradientColors(colors);
            }
        });
    }

    public void setOutDownRadii(final int radii) {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onOutDownRadiiChanged(radii);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setOutDownRadii(radii);
            }
        });
    }

    public void setOutTopRadii(final int radii) {
        if (EdgeColorUtils.isMainThread()) {
            for (EdgeLightingListener listener : (List<EdgeLightingListener>) this.listeners) {
                listener.onOutTopRadiiChanged(radii);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setOutTopRadii(radii);
            }
        });
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(EdgeLightingListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Same path as addEdge, but updates the stored entity; the following reload picks up any
     * changed colour.
     */
    public void updateEdge(final EdgeEntity entity) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                EdgeEntityStore.getInstance().update(entity);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        EdgeLightingManager.this.reloadGradientColors();
                        EdgeLightingManager.this.notifyRefresh();
                    }
                });
            }
        });
    }

    /**
     * Construction starts a colour reload straight away, so gradientColors fills in soon after
     * first use if the store holds edges.
     */
    public EdgeLightingManager() {
        this.context = AppContext.getInstance().getApplication();
        reloadGradientColors();
    }

    /**
     * Queries all edges and builds the looped colour array on the AsyncRunner side, then hands the
     * array to the main thread. That main-thread step is the only place gradientColors is
     * assigned.
     */
    public void reloadGradientColors() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                int index;
                List<EdgeEntity> list = EdgeEntityStore.getInstance().queryEdges();
                int count = list.size();
                // One extra slot holds the closing colour: three edges give an array of length
                // four.
                final int[] colors = new int[(count + 1)];
                for (index = 0; index < list.size(); index++) {
                    colors[index] = list.get(index).getColor();
                }
                // The first color is repeated at the end so the gradient closes into a loop.
                if (count == 0) return; // nothing stored: keep the colours shown, a gradient needs some
                colors[count] = list.get(0).getColor();
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The array is stored first, so getGradientColors already returns it when
                        // the window and listener updates below run.
                        EdgeLightingManager.this.gradientColors = colors;
                        FloatLightingWindow.getInstance().setGradientColors(EdgeLightingManager.this.gradientColors);
                        EdgeLightingManager.this.setGradientColors(EdgeLightingManager.this.gradientColors);
                    }
                });
            }
        });
    }
}
