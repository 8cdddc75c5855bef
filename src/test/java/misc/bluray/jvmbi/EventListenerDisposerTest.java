/*
 * Checks that sun.awt.EventListenerDisposer hands out one disposer per event source. Disposing a
 * listener must take it off every listener list of that source it was added to. A Button covers
 * component, focus, key, mouse, motion, wheel, input method and property change listeners. A Panel
 * adds container listeners, a Frame adds window and window-focus listeners, and a
 * PropertyChangeSupport shows a source that is not a component. Each block ends by asserting that
 * the listener array lengths add up to zero.
 */
package misc.bluray.jvmbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ComponentAdapter;
import java.awt.event.ContainerAdapter;
import java.awt.event.FocusAdapter;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.junit.Test;

import sun.awt.EventListenerDisposer;

/** The listener disposer removes each kind of listener from its object. */
public class EventListenerDisposerTest {

    @Test
    public void removesEachKindOfListener() {
        Button button = new Button();
        // The same object gives back the same disposer, and a different object gives a different
        // one.
        Disposer d = EventListenerDisposer.getDisposer(button);
        assertSame(d, EventListenerDisposer.getDisposer(button));
        assertNotSame(d, EventListenerDisposer.getDisposer(new Button()));

        // Empty anonymous adapters and lambdas give distinct listener objects, so the lists cannot
        // share one by accident.
        ComponentAdapter component = new ComponentAdapter() { };
        FocusAdapter focus = new FocusAdapter() { };
        KeyAdapter key = new KeyAdapter() { };
        MouseAdapter mouse = new MouseAdapter() { };
        MouseMotionAdapter motion = new MouseMotionAdapter() { };
        MouseWheelListener wheel = e -> { };
        InputMethodListener input = new InputMethodListener() {
            public void inputMethodTextChanged(InputMethodEvent event) { }
            public void caretPositionChanged(InputMethodEvent event) { }
        };
        PropertyChangeListener property = e -> { };
        button.addComponentListener(component);
        button.addFocusListener(focus);
        button.addKeyListener(key);
        button.addMouseListener(mouse);
        // an adapter registered as each kind it is goes as each kind
        button.addMouseMotionListener(mouse);
        button.addMouseWheelListener(mouse);
        // The mouse adapter is now in three lists, and one dispose call below must clear all
        // three.
        button.addMouseMotionListener(motion);
        button.addMouseWheelListener(wheel);
        button.addInputMethodListener(input);
        button.addPropertyChangeListener(property);
        // Each listener object is passed once, without saying which kind to remove. The disposer
        // must work out every list it sits in from the object and the source.
        for (Object l : new Object[] {component, focus, key, mouse, motion, wheel, input, property}) {
            d.dispose(l);
        }
        // Summing the lengths checks all eight lists at once, because any listener left behind
        // makes the sum nonzero.
        assertEquals(0, button.getComponentListeners().length + button.getFocusListeners().length
                     + button.getKeyListeners().length + button.getMouseListeners().length
                     + button.getMouseMotionListeners().length + button.getMouseWheelListeners().length
                     + button.getInputMethodListeners().length + button.getPropertyChangeListeners().length);

        Panel panel = new Panel();
        ContainerAdapter container = new ContainerAdapter() { };
        panel.addContainerListener(container);
        panel.addFocusListener(focus);
        // The same focus adapter, already removed from the button, is removed here from the panel
        // through the panel's own disposer.
        EventListenerDisposer.getDisposer(panel).dispose(container);
        EventListenerDisposer.getDisposer(panel).dispose(focus);
        assertEquals(0, panel.getContainerListeners().length + panel.getFocusListeners().length);

        Frame frame = new Frame();
        WindowAdapter window = new WindowAdapter() { };
        WindowFocusListener windowFocus = new WindowFocusListener() {
            public void windowGainedFocus(java.awt.event.WindowEvent e) { }
            public void windowLostFocus(java.awt.event.WindowEvent e) { }
        };
        frame.addWindowListener(window);
        // The window adapter is both a window and a window-focus listener, so the single dispose
        // below must clear both lists.
        frame.addWindowFocusListener(window);
        frame.addWindowFocusListener(windowFocus);
        frame.addComponentListener(component);
        EventListenerDisposer.getDisposer(frame).dispose(window);
        EventListenerDisposer.getDisposer(frame).dispose(windowFocus);
        EventListenerDisposer.getDisposer(frame).dispose(component);
        assertEquals(0, frame.getWindowListeners().length + frame.getWindowFocusListeners().length
                     + frame.getComponentListeners().length);
        // Releases the frame's native resources once the check is done.
        frame.dispose();

        PropertyChangeSupport support = new PropertyChangeSupport(this);
        support.addPropertyChangeListener(property);
        // PropertyChangeSupport is not a component, yet a disposer is still found for it and
        // removes the listener.
        EventListenerDisposer.getDisposer(support).dispose(property);
        assertEquals(0, support.getPropertyChangeListeners().length);
    }
}
