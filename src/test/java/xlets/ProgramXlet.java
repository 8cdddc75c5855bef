package xlets;

import java.awt.Container;
import java.awt.Label;

import javax.tv.graphics.TVContainer;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/** The test xlet of the program run: shows its arguments, then pauses and asks to be destroyed. */
public class ProgramXlet implements Xlet {
    private XletContext context;

    public void initXlet(XletContext ctx) {
        context = ctx;
        System.out.println("init " + String.join(",", (String[]) ctx.getXletProperty(XletContext.ARGS)));
    }

    public void startXlet() {
        Container root = TVContainer.getRootContainer(context);
        root.add(new Label("program xlet"));
        root.setVisible(true);
        System.out.println("start " + root.getParent().getClass().getName() + " "
                           + javax.swing.SwingUtilities.getWindowAncestor(root).getName());
        // the apps database, under the xlet security manager the program installs
        org.dvb.application.AppsDatabase db = org.dvb.application.AppsDatabase.getAppsDatabase();
        System.out.println("apps " + db.size() + " " + db.createApp("xlets.Missing", new String[] {"."}, new String[0]));
        new Thread(() -> {
            context.notifyPaused();
            context.notifyDestroyed();
        }).start();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
        System.out.println("destroy");
    }
}
