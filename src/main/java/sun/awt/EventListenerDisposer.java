/*
 * Maps each object to one shared disposer that removes a given listener from that object, under
 * every listener interface the listener implements that the object's type accepts. A static weak
 * map keyed by the object holds the disposers, so an entry goes once its object is collected. Each
 * disposer reaches its object only through a weak reference. Callers get a disposer from
 * getDisposer, then call dispose with the listener to drop.
 */
package sun.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import misc.bluray.jvmbi.Disposer;

public class EventListenerDisposer	implements Disposer
{
	private WeakReference objRef;
	private static WeakHashMap disposers = new WeakHashMap();
	
	/**
	 * Synchronized on the class, so two callers asking for the same object never get two different
	 * disposers.
	 */
	public synchronized static Disposer getDisposer(Object obj)
	{
		Disposer disposer = (Disposer)disposers.get(obj);

		if (disposer == null)
		{
			disposer = new EventListenerDisposer(obj);
			disposers.put(obj, disposer);
		}

		return disposer;
	}

	private EventListenerDisposer(Object obj)
	{
		// A weak reference keeps the map's value from holding its own key alive, which would stop
		// the entry from ever being dropped.
		objRef = new WeakReference(obj);
	}
	
	public void dispose(Object l)
	{
		Object obj = objRef.get();

		// Once the object has been collected there is nothing to detach from, so only the map is
		// tidied.
		if (obj != null)
		{
			if (obj instanceof Window)
			{
				Window wnd = (Window)obj;

				if (l instanceof WindowListener)
					wnd.removeWindowListener((WindowListener)l);
				if (l instanceof WindowFocusListener)
					wnd.removeWindowFocusListener((WindowFocusListener)l);
			}
			// These checks are not exclusive: a Window is also a Container and a Component, so it
			// passes through all three blocks.
			if (obj instanceof Container)
			{
				Container cont = (Container)obj;
				if (l instanceof ContainerListener)
					cont.removeContainerListener((ContainerListener)l);
			}
			if (obj instanceof Component)
			{
				Component comp = (Component)obj;

				// A listener is removed as every listener type it implements; a MouseAdapter, for
				// instance, also from the motion and wheel listeners.
				if (l instanceof ComponentListener)
					comp.removeComponentListener((ComponentListener)l);
				if (l instanceof FocusListener)
					comp.removeFocusListener((FocusListener)l);
				if (l instanceof KeyListener)
					comp.removeKeyListener((KeyListener)l);
				if (l instanceof MouseListener)
					comp.removeMouseListener((MouseListener)l);
				if (l instanceof MouseMotionListener)
					comp.removeMouseMotionListener((MouseMotionListener)l);
				if (l instanceof MouseWheelListener)
					comp.removeMouseWheelListener((MouseWheelListener)l);
				if (l instanceof InputMethodListener)
					comp.removeInputMethodListener((InputMethodListener)l);
				if (l instanceof PropertyChangeListener)
				    comp.removePropertyChangeListener((PropertyChangeListener)l);
			}

			if (obj instanceof PropertyChangeSupport)
			{
				PropertyChangeSupport prop = (PropertyChangeSupport)obj;

				if (l instanceof PropertyChangeListener)
				    prop.removePropertyChangeListener((PropertyChangeListener)l);

			}
		}

		// expunges stale entries of the weak map, under the lock getDisposer holds
		synchronized (EventListenerDisposer.class) {
			disposers.size();
		}
	}
}
