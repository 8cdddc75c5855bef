package xlets;

import com.sun.dvb.application.display.MainDisplay;
import com.sun.dvb.xlet.XletSecurity;

import java.awt.Container;
import java.awt.Label;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.tv.graphics.TVContainer;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.application.AppProxy;

/**
 * The test xlet of the program run: shows its arguments, then pauses and asks to be destroyed.
 * With the arguments "with-remote" and its own path it first starts a second copy of itself as the
 * remote control, which hands a key on to it with giveFocus; with "without-focus" last, the
 * remote does so without holding the focus.
 */
public class ProgramXlet implements Xlet {
    private XletContext context;
    private final CountDownLatch key = new CountDownLatch(1);
    private AppProxy remote;

    public void initXlet(XletContext ctx) {
        context = ctx;
        System.out.println("init " + String.join(",", (String[]) ctx.getXletProperty(XletContext.ARGS)));
    }

    public void startXlet() {
        Container root = TVContainer.getRootContainer(context);
        List<String> args = Arrays.asList((String[]) context.getXletProperty(XletContext.ARGS));
        if (args.contains("gives-focus")) {
            giveFocus(root, args.contains("without-focus"));
            return;
        }
        root.add(new Label("program xlet"));
        root.setVisible(true);
        System.out.println("start " + root.getParent().getClass().getName() + " "
                           + javax.swing.SwingUtilities.getWindowAncestor(root).getName());
        // the apps database, under the xlet security manager the program installs
        org.dvb.application.AppsDatabase db = org.dvb.application.AppsDatabase.getAppsDatabase();
        System.out.println("apps " + db.size() + " " + db.createApp("xlets.Missing", new String[] {"."}, new String[0]));
        if (args.contains("with-remote")) {
            root.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    System.out.println("key " + KeyEvent.getKeyText(e.getKeyCode()));
                    key.countDown();
                }
            });
            try {
                ((XletSecurity) System.getSecurityManager()).checkAwtEventQueueAccess();
                System.out.println("event queue allowed");
            } catch (SecurityException e) {
                System.out.println("event queue refused");
            }
            remote = db.createApp(getClass().getName(), new String[] {args.get(1)}, args.contains("without-focus")
                                  ? new String[] {"gives-focus", "without-focus"} : new String[] {"gives-focus"});
            remote.start();
        }
        new Thread(() -> {
            try {
                // a remote without focus has handed its key on once it has started
                while (args.contains("without-focus") && remote.getState() != AppProxy.STARTED) {
                    Thread.sleep(20);
                }
                key.await(args.contains("with-remote") && !args.contains("without-focus") ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // ends
            }
            if (remote != null) {
                remote.stop(true);
            }
            context.notifyPaused();
            context.notifyDestroyed();
        }).start();
    }

    /**
     * The remote control: takes the focus, then hands a key made on its own container on to the
     * main app; without focus it hands the key on at once.
     */
    static void giveFocus(Container root, boolean withoutFocus) {
        root.setVisible(true);
        KeyEvent enter = new KeyEvent(root, KeyEvent.KEY_PRESSED, 1, 0, KeyEvent.VK_ENTER, '\n');
        if (withoutFocus) {
            MainDisplay.getInstance().giveFocus(enter);
            return;
        }
        new Thread(() -> {
            root.requestFocus();
            for (int i = 0; i < 250 && !root.isFocusOwner(); i++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            MainDisplay.getInstance().giveFocus(enter);
        }).start();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
        System.out.println("destroy");
    }
}
