package com.sun.apps;

import java.util.LinkedList;

/**
 * Runs an application's state changes in order on one thread of the application's thread group.
 * The thread first runs the manager's starting action; once the application is destroyed it ends,
 * and the manager is cleaned up from a thread outside the application's group.
 */
public class AppStateQueue implements Runnable {

    private final ApplicationsManager manager;
    private final LinkedList changes = new LinkedList();
    private boolean started;

    public AppStateQueue(ApplicationsManager manager) {
        this.manager = manager;
        Thread thread = new Thread(manager.getThreadGroup(), this, "AppStateQueue " + manager.getActualClass().getName());
        thread.setContextClassLoader(manager.getActualClass().getClassLoader());
        thread.start();
    }

    public synchronized void post(Runnable change) {
        changes.addLast(change);
        notifyAll();
    }

    /** Waits until the thread has run the manager's starting action. */
    synchronized void awaitStart() {
        boolean interrupted = false;
        while (!started) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void run() {
        try {
            manager.startingAction();
        } finally {
            synchronized (this) {
                started = true;
                notifyAll();
            }
        }
        while (manager.getXletState() != ApplicationsManager.DESTROYED) {
            Runnable change;
            synchronized (this) {
                while (changes.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                change = (Runnable) changes.removeFirst();
            }
            change.run();
        }
        new Thread(manager.getThreadGroup().getParent(), new Runnable() {
            public void run() {
                manager.cleanUp(null, null);
            }
        }, "AppCleanUp").start();
    }
}
