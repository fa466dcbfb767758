// Replacement of the JalvoVo library (not the original): glass pane that veils a panel and shows a DetailView.
package JalvoVo.Helpers.Effects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Glass pane that, while visible, paints a translucent veil over the area of
 * its owner, shows the DetailView in the middle of it, and keeps mouse and
 * keys from reaching the owner. It is visible while at least one object holds
 * a lock taken with setVisibleWithLock(true, object); setVisible(false) hides
 * it and drops all locks, setVisible(true) (a window taking this pane as its
 * glass pane passes on the state of the one before) shows it only while a lock
 * is held. May be called from any thread.
 */
public class BlurPane extends JComponent {

    private static final Color VEIL_COLOR = new Color(0xF0, 0xF0, 0xF0, 170);

    private final Component owner;
    private final DetailView details;
    private final Set<Object> locks = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    // keys meant for the owner's components are dropped while the veil is shown
    private final KeyEventDispatcher keyBlocker = new KeyEventDispatcher() {

        public boolean dispatchKeyEvent(KeyEvent e) {
            if (!isShowing() || owner == null || !owner.isShowing()) {
                return false;
            }
            Component target = e.getComponent();
            if (target != null && SwingUtilities.isDescendingFrom(target, owner) && !SwingUtilities.isDescendingFrom(target, BlurPane.this)) {
                e.consume();
                return true;
            }
            return false;
        }
    };

    public BlurPane(Component owner, DetailView details) {
        this.owner = owner;
        this.details = details;
        setLayout(null);
        setOpaque(false);
        super.setVisible(false);
        if (details != null) {
            add(details);
        }

        // listening makes this pane the target of the mouse events over the veil
        MouseAdapter swallow = new MouseAdapter() {
        };
        addMouseListener(swallow);
        addMouseMotionListener(swallow);
        addMouseWheelListener(swallow);

        if (owner != null) {
            owner.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentResized(ComponentEvent e) {
                    refresh();
                }

                @Override
                public void componentMoved(ComponentEvent e) {
                    refresh();
                }

                @Override
                public void componentShown(ComponentEvent e) {
                    refresh();
                }

                @Override
                public void componentHidden(ComponentEvent e) {
                    refresh();
                }
            });
            owner.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {

                @Override
                public void ancestorMoved(HierarchyEvent e) {
                    refresh();
                }

                @Override
                public void ancestorResized(HierarchyEvent e) {
                    refresh();
                }
            });
        }
    }

    public void setVisibleWithLock(boolean visible, Object lock) {
        synchronized (locks) {
            if (visible) {
                locks.add(lock);
            } else {
                locks.remove(lock);
            }
        }
        onEventThread(new Runnable() {

            public void run() {
                boolean show;
                synchronized (locks) {
                    show = !locks.isEmpty();
                }
                if (show != isVisible()) {
                    BlurPane.super.setVisible(show);
                    if (show) {
                        moveFocusOutOfOwner();
                    }
                }
                refresh();
            }
        });
    }

    @Override
    public void setVisible(final boolean visible) {
        if (!visible) {
            synchronized (locks) {
                locks.clear();
            }
        }
        onEventThread(new Runnable() {

            public void run() {
                boolean show;
                synchronized (locks) {
                    show = visible && !locks.isEmpty();
                }
                BlurPane.super.setVisible(show);
                refresh();
            }
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyBlocker);
    }

    @Override
    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyBlocker);
        super.removeNotify();
    }

    @Override
    public boolean contains(int x, int y) {
        if (!isVisible()) {
            return false;
        }
        Rectangle area = getOwnerArea();
        return area != null && area.contains(x, y);
    }

    @Override
    public void doLayout() {
        if (details == null) {
            return;
        }
        Rectangle area = getOwnerArea();
        if (area == null) {
            details.setBounds(0, 0, 0, 0);
            return;
        }
        Dimension size = details.getPreferredSize();
        int w = Math.min(size.width, area.width);
        int h = Math.min(size.height, area.height);
        details.setBounds(area.x + (area.width - w) / 2, area.y + (area.height - h) / 2, w, h);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle area = getOwnerArea();
        if (area != null) {
            g.setColor(VEIL_COLOR);
            g.fillRect(area.x, area.y, area.width, area.height);
        }
    }

    /**
     * @return the owner's area in this pane's coordinates, or null when the
     * owner is not shown in the same window as this pane
     */
    private Rectangle getOwnerArea() {
        Rectangle mine = new Rectangle(0, 0, getWidth(), getHeight());
        if (owner == null) {
            return mine;
        }
        if (!owner.isShowing() || getParent() == null) {
            return null;
        }
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window == null || window != SwingUtilities.getWindowAncestor(owner)) {
            return null;
        }
        Rectangle area = SwingUtilities.convertRectangle(owner, new Rectangle(0, 0, owner.getWidth(), owner.getHeight()), this);
        area = area.intersection(mine);
        return area.isEmpty() ? null : area;
    }

    private void moveFocusOutOfOwner() {
        if (owner == null || !isShowing()) {
            return;
        }
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focused == null || !SwingUtilities.isDescendingFrom(focused, owner)) {
            return;
        }
        // the nearest focusable ancestor keeps its keys (e.g. ESC on the tabs)
        for (Container parent = owner.getParent(); parent != null && !(parent instanceof Window); parent = parent.getParent()) {
            if (parent.isFocusable() && parent.isShowing() && parent.isEnabled() && parent.requestFocusInWindow()) {
                return;
            }
        }
    }

    private void refresh() {
        onEventThread(new Runnable() {

            public void run() {
                if (isVisible()) {
                    revalidate();
                    repaint();
                }
            }
        });
    }

    private static void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
