/*
 * Runs record store work on one background thread. Callers queue objects, and run handles them in
 * arrival order: it saves login or session data, and for a news list it loads the list from the
 * cache when the list is empty and saves it otherwise. Requests and the worker share the queue
 * under this object's lock, and notify wakes the worker.
 */
package com.sonyericsson.hsmapp;

import java.util.Vector;

/**
 * A single background thread that runs queued record store reads and writes in FIFO order.
 */
public final class CacheWriter extends Thread {

    private KxHSMIDlet midlet;
    boolean running = true;
    /**
     * Becomes true once run starts and false only after its loop ends; requestRead polls it.
     */
    boolean busy = false;
    Vector queue = new Vector();

    public CacheWriter(KxHSMIDlet mid) {
        midlet = mid;
        running = true;
        start();
    }

    public final void requestRead(NewsList nl) {
        // Polls up to 10 times at 100 ms each, so it waits at most about one second for run to
        // start before queueing.
        int count = 10;
        try {
            while (!busy && count > 0) {
                count--;
                Thread.sleep(100);
            }
        } catch (Exception e) {
            //do nothing
        }

        synchronized (nl) {
            //an empty list is queued as a read request
            if (nl != null) {
                // Clearing the items is what makes run load this list from the cache instead of
                // saving it.
                nl.items.removeAllElements();
            }

            queue.addElement(nl);
        }

        synchronized (this) {
            notify();
        }
    }

    /**
     * Queues a news list, login or session object to be saved. A news list must hold items here,
     * or run loads it instead.
     */
    public final void requestWrite(NewsList nl) {
        synchronized (this) {
            queue.addElement(nl);
            notify();
        }
    }

    public final void run() {
        Object obj;
        boolean ok;
        busy = true;
        running = true;
        while (running) {
            try {
                System.out.println("RecordStore thread wait...");
                synchronized (this) {
                    // A request queued before this wait, whose notify came too early, is found in
                    // the queue and runs without waiting.
                    if (queue.size() == 0) {
                        wait();
                    }
                }

                if (running) {
                    System.out.println("RecordStore thread awake...");
                    {
                        synchronized (this) {
                            // The whole queue is drained while this lock is held, so requests from
                            // other threads block until every queued entry has been handled.
                            while (queue.size() > 0) {
                                //fifo
                                obj = queue.elementAt(0);

                                if (obj instanceof LoginInfo) {
                                    System.out.println("Write login ...");
                                    LoginInfo lg = (LoginInfo) obj;
                                    ok = LogonInfoStore.saveLogonInfo(lg);
                                    System.out.println("Write login: " + ok);
                                    // Each entry is removed only after its work is done, so the
                                    // head stays in the queue while it is processed.
                                    queue.removeElementAt(0);
                                } else if (obj instanceof SessionData) {
                                    System.out.println("Write session ...");
                                    SessionData ses = (SessionData) obj;
                                    ok = SessionStore.saveSession(ses.userId, ses.token, ses.host);
                                    System.out.println("Write session: " + ok);
                                    queue.removeElementAt(0);
                                } else if (obj instanceof NewsList) {
                                    System.out.println("Access cache ...");

                                    NewsList nlw = (NewsList) obj;

                                    // Locking the list keeps other threads from changing its items
                                    // while they are loaded or saved.
                                    synchronized (nlw) {
                                        if (obj == null) {
                                            queue.removeElementAt(0);
                                        } else if (nlw.items.size() == 0) {
                                            System.out.println("Read cache ...");
                                            ok = CacheStore.loadCache(nlw);
                                            System.out.println("Read cache:" + ok);
                                            //trigger for redrawing
                                            midlet.paintState = 0;
                                            midlet.newsUpdated = true;

                                            queue.removeElementAt(0);
                                        } else {
                                            System.out.println("Write cache ...");
                                            ok = CacheStore.saveCache(nlw);
                                            System.out.println("Write cache:" + ok);

                                            queue.removeElementAt(0);
                                        }
                                    }	//sync
                                } else {
                                    // Objects of any other type are dropped without any work.
                                    queue.removeElementAt(0);
                                }
                            }	//while( queue.size() > 0)
                        }
                    }
                }	//if running
            } catch (Exception ie) {
            }
        }	//running end

        // Once this is cleared, requestRead waits its full second before queueing.
        busy = false;
    }
}
