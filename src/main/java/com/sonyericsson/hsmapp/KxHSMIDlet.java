/*
 * Runs a homescreen widget that shows a cached news list as an animated carousel and takes
 * commands from a companion application through the content handler API. startApp must run first:
 * it loads labels, login and session data, creates the worker threads, the canvas and the
 * homescreen hook, and then drains pending invocations. paintNews advances a frame-by-frame state
 * machine held in paintState and pos over cache.items, locking on cache. Key events from the
 * homescreen arrive through keyPressed; arrow keys are queued in bufferedKeys and acted on only
 * when paintNews reaches an item's detail view. Invocations flow through handleInvocations into
 * handleCommand, which updates login or session data, queues it for the cache writer and
 * recomputes the mode in updateState.
 */
package com.sonyericsson.hsmapp;

import com.sonyericsson.homescreen.Homescreen;
import com.sonyericsson.homescreen.HomescreenMIDlet;
import com.sonyericsson.homescreen.KeyListener;

import java.util.Vector;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.UpdateInfo;
import unnamed.UpgradeManager;

/**
 * KX homescreen MIDlet class
 */
public class KxHSMIDlet extends HomescreenMIDlet implements KeyListener, RequestListener {

	/**
	 * Softkey labels
	 */
	private String[] softkeylabels;
	/**
	 * Animation sequences
	 */
	public Vector forwardSequence;
	public Vector backwardSequence;
	public Vector focusSequence;
	public Vector extraSequence;
	public Vector iconSequence;
	public Vector holdSequence;
	/**
	 * Carousel phase used by paintNews: 0 waits for items, 1 and 2 slide forward, 3 builds item
	 * chains and starts focus, 4 continues focus, 5 to 8 animate the icon and hold the detail
	 * view, 11 and 12 slide backward.
	 */
	int paintState;
	/**
	 * Number of arrow paints left during which the arrow for direction is drawn active; set to 5
	 * when a buffered arrow key is accepted and decremented each time it is drawn.
	 */
	private int kdown;
	/**
	 * Key code of the last accepted arrow (15 left, 11 right), used only to pick which arrow is
	 * highlighted.
	 */
	private int direction;
	/**
	 * Index in cache.items of the focused entry; reset to 0 whenever the list is empty or phase 0
	 * finds items.
	 */
	private int pos;
	/**
	 * When true with an active session, paintNews draws a spinner: a small one in the corner if
	 * items exist, a large centred one if the list is empty.
	 */
	boolean downloading;
	private Animation animator;
	/**
	 * While true, every phase other than 0 abandons its animation and falls back to phase 0, which
	 * clears the flag again.
	 */
	public boolean newsUpdated;
	/**
	 * Four icon frames per mode; phase 6 picks the one whose number equals the animator's current
	 * index, and phases 7 and 8 keep frame 3 on screen.
	 */
	Image standbyIconFrame3;
	Image standbyIconFrame2;
	Image standbyIconFrame1;
	Image standbyIconFrame0;
	Image iconFrame3;
	Image iconFrame2;
	Image iconFrame1;
	Image iconFrame0;
	/**
	 * Drawn outside the carousel clip, only when not in standby; the active variants show for a
	 * few paints after an arrow key.
	 */
	Image arrowLeftActive;
	Image arrowLeftIdle;
	Image arrowRightActive;
	Image arrowRightIdle;
	public Image logo;
	/**
	 * Badge images chosen by the entry's type value (1, 2, 3 or 1018); other types get no badge.
	 */
	Image typeIcon1;
	Image typeIcon2;
	Image typeIcon1018;
	Image typeIcon3;
	/**
	 * Horizontal strips of eight spinner frames, 16 and 36 pixels wide respectively, shown one
	 * frame at a time through a clip.
	 */
	Image loading;
	Image spin;
	/**
	 * Background panel for the detail view in phases 7 and 8, light in standby and dark otherwise.
	 */
	Image frameLight;
	Image frameDark;
	/**
	 * Spinner step
	 */
	private int spinnerStep;
	/**
	 * Pending arrow keys
	 */
	private Vector bufferedKeys;
	/**
	 * Last key handled time
	 */
	long lastKeyTime;
	/**
	 * Application start flag
	 */
	private boolean started;
	/**
	 * Displayed canvas
	 */
	public DisplayCanvas mainCanvas;
	/**
	 * Display
	 */
	private Display display;
	/**
	 * Homescreen entry
	 */
	private Homescreen homescreen;
	/**
	 * Standby flag
	 */
	public boolean standby;
	/**
	 * Content Handler server
	 */
	private ContentHandlerServer chServer;
	/**
	 * Logon Information
	 */
	LoginInfo logonInfo;
	/**
	 * Session Information
	 */
	SessionData session;
	/**
	 * Cache
	 */
	NewsList cache;
	/**
	 * Application mode
	 */
	int state;
	/**
	 * Set by a SESSION command and cleared by CONFIG; gates the spinner, manual refresh from key 2
	 * and creation of the network thread.
	 */
	boolean sessionActive;
	/**
	 * News refresh timer thread
	 */
	private RefreshThread timerThread;
	/**
	 * Backend network thread
	 */
	NewsThread networkClient;
	/**
	 * Cache writer
	 */
	CacheWriter recordThread;
	private FileLogger logger;

	/**
	 * Paints one frame and advances the carousel by at most one phase: spinner first, then the
	 * phase step, then the detail overlay with buffered-key handling for phases 7 and 8, then the
	 * arrows. Every block touching cache.items runs inside synchronized(cache), so other threads
	 * may change the list between blocks; the newsUpdated check in each block is what resets the
	 * machine to phase 0.
	 */
	final void paintNews(Graphics g) {
	    synchronized (cache) {
	        // An emptied list restarts the machine so no phase indexes a missing entry.
	        if( cache.items.size() == 0 ) {
	            paintState = 0;
	            pos = 0;
	        }

	        if( downloading && sessionActive && cache.items.size() != 0 ) {
	            // Decrementing and masking keeps the step in 0..7 and wraps around: from 0, -1 & 7
	            // gives 7, so the frames run 7, 6, ..., 0 and repeat.
	            spinnerStep--;
	            spinnerStep &= 0x07;
	            g.setClip(8, 4, 16, 16);
	            // Offsetting the strip by 16*step behind the 16x16 clip exposes only frame number
	            // step; for step 3 the strip starts at x = -40.
	            g.drawImage(loading, 8 - 16*spinnerStep, 4, Graphics.TOP|Graphics.LEFT);
	        } else if (downloading && sessionActive && cache.items.size() == 0 || state == 3 ) {
	            spinnerStep--;
	            spinnerStep &= 0x07;
	            g.setClip(102, 130, 36, 36);
	            g.drawImage(spin, 102 - 36*spinnerStep, 130, Graphics.TOP|Graphics.LEFT);
	            // The 80 ms pause slows the large spinner and runs while the cache lock is held.
	            try { Thread.sleep( 80 ); } catch (Exception e) { }
	        }

	        // Clip for the carousel band, x 22 to 218, which most phases redraw into.
	        g.setClip(22, 0, 196, 320);
	    }
	    // In state 3 only the spinner is painted; the carousel does not advance.
	    if( state == 3 ) {
	        return;
	    }

	    switch (paintState)
	    {
	    // Waits for the first items, then jumps straight to the focus phase on entry 0.
	    case 0:{
	        synchronized (cache) {
	            newsUpdated = false;
	            if( cache.items.size() > 0 ) {
	                paintState = 3;
	                pos = 0;
	            }
	        }
	        break;
	    }
	    // Starts a forward slide, slower in standby (800 ms frames) than interactive (200 ms).
	    // drawFrame's result is used as "sequence finished": if the first frame already finishes,
	    // the step completes at once; otherwise phase 2 keeps drawing.
	    case 1:{
	        synchronized (cache) {
	            if (!newsUpdated) {
	                g.setClip(22, 0, 196, 320);
	                if( standby ) {
	                    animator.frameDuration = 800;
	                } else {
	                    animator.frameDuration = 200;
	                }
	                animator.start(0, forwardSequence);
	                // Entries reach this phase only after phase 3 has given them a MenuItem, so
	                // info is set.
	                CacheEntry item = (CacheEntry) cache.items.elementAt(pos);
	                if( !animator.drawFrame(item.info, g, standby) ) {
	                    paintState = 2;
	                } else {
	                    pos ++;
	                    // On completion the next entry takes over the current x position and the
	                    // enlarged state, and pos moves to it before refocusing in phase 3.
	                    item.info.next.setPosX( item.info.getPosX() );
	                    item.info.large = false;
	                    item.info.next.large = true;
	                    paintState = 3;
	                }
	            } else {
	                System.out.println("News updated:1");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    case 2:{
	        synchronized (cache) {
	            if (!newsUpdated) {
	                g.setClip(22, 0, 196, 320);
	                CacheEntry item = (CacheEntry) cache.items.elementAt(pos);
	                if( animator.drawFrame(item.info, g, standby) ) {
	                    pos ++;
	                    item.info.next.setPosX( item.info.getPosX() );
	                    item.info.large = false;
	                    item.info.next.large = true;
	                    paintState = 3;
	                }
	            } else {
	                System.out.println("News updated:2");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    // Rebuilds missing MenuItems on every entry into this phase, then starts the focus
	    // animation on pos. Items are centred at (120, 181), that is 240/2 and 362/2.
	    case 3:{
	        synchronized (cache) {
	            if (!newsUpdated) {
	                g.setClip(22, 0, 196, 320);
	                MenuItem current = null;
	                // build the item chain and load logos that have arrived
	                for (int i = 0; i < cache.items.size(); i++)
	                    {
	                        CacheEntry item = (CacheEntry) cache.items.elementAt(i);

	                        if (item.info == null)
	                            {
	                                // Entries without image bytes get the logo as a placeholder,
	                                // marked selected so a later pass retries once bytes arrive.
	                                if (item.data == null)
	                                    {
	                                        item.info = new MenuItem(logo, 240/2, 362/2, 3, i == 0);
	                                        item.info.selected = true;
	                                    }
	                                else
	                                    {
	                                        try {
	                                            Image image = Image.createImage(
	                                                    item.data, 0,
	                                                    item.data.length);
	                                            item.info = new MenuItem(image, 240/2, 362/2, 3, i == 0);
	                                            item.info.selected = false;
	                                        } catch (Exception e) {
	                                            // Dropping undecodable bytes stops every later pass
	                                            // from retrying the same failing decode.
	                                            item.data = null;
	                                            item.info = new MenuItem(logo, 240/2, 362/2, 3, i == 0);
	                                            item.info.selected = true;
	                                            System.out.println(item.title+"fname:"+item.iconUrl+" logo image create error init");
	                                        }
	                                    }

	                                // Links each newly created item to the one created before it
	                                // in this same pass; items that already had info are not
	                                // relinked.
	                                item.info.prev = current;
	                                if (current != null)
	                                    current.next = item.info;
	                                current = item.info;
	                                item.info.next = null;

	                            } else if (item.info.selected && item.data != null){
	                                try {
	                                    Image image = Image.createImage(
	                                            item.data, 0,
	                                            item.data.length);
	                                    item.info.setImage(image);
	                                    item.info.selected = false;
	                                } catch (Exception e) {
	                                    item.info.selected = true;
	                                    item.data = null;
	                                    System.out.println(item.title+"fname:"+item.iconUrl+" logo image create error");
	                                }
	                            }
	                    }

	                CacheEntry item = (CacheEntry) cache.items.elementAt(pos);
	                if( standby ) {
	                    animator.frameDuration = 400;
	                } else {
	                    animator.frameDuration = 150;
	                }
	                // Focus animation: 400 ms frames in standby, 150 ms otherwise; finishing on
	                // the first frame skips phase 4.
	                animator.start(1, focusSequence);
	                if( animator.drawFrame(item.info, g, standby) ) {
	                    paintState = 5;
	                } else {
	                    paintState = 4;
	                }
	            } else {
	                System.out.println("News updated:3");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    case 4:{
	        synchronized (cache) {
	            if (!newsUpdated) {
	                g.setClip(22, 0, 196, 320);
	                CacheEntry item = (CacheEntry) cache.items.elementAt(pos);
	                if( animator.drawFrame(item.info, g, standby) ) {
	                    paintState = 5;
	                }
	            } else {
	                System.out.println("News updated:4");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    // Starts the icon animation, drawing icon frame 0 and the focused item at the detail
	    // layout (0, 52, 78).
	    case 5:{
	        synchronized (cache) {
	            if (!newsUpdated) {
	                g.setClip(22, 0, 196, 320);
	                if( standby ) {
	                    animator.frameDuration = 300;
	                } else {
	                    animator.frameDuration = 150;
	                }
	                animator.start(2, iconSequence);
	                if( standby ) {
	                    g.drawImage(standbyIconFrame0, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                } else {
	                    g.drawImage(iconFrame0, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                }
	                ((CacheEntry) cache.items.elementAt(pos)).info.paint(g, standby, 0, 52, 78);
	                paintState = 6;
	            } else {
	                System.out.println("News updated:5");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    // The clip widens to x 17..223 so the icon fits; the icon frame follows the animator's
	    // current index, and reaching index 3 moves on to the hold phase.
	    case 6: {
	        synchronized (cache) {
	            if ( !newsUpdated) {
	                g.setClip(17, 0, 206, 320);
	                int f = 0;
	                if( standby ) {
	                    f = animator.getCurrentIndex();
	                    switch (f)
	                    {
	                    case 0:
	                        g.drawImage(standbyIconFrame0, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                        break;
	                    case 1:
	                        g.drawImage(standbyIconFrame1, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                        break;
	                    case 2:
	                        g.drawImage(standbyIconFrame2, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                        break;
	                    case 3:
	                        g.drawImage(standbyIconFrame3, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                        break;
	                    default:
	                        break;
	                    }
	                } else {
	                    f = animator.getCurrentIndex();
	                    switch (f)
	                    {
	                    case 0:
	                        g.drawImage(iconFrame0, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                        break;
	                    case 1:
	                        g.drawImage(iconFrame1, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                        break;
	                    case 2:
	                        g.drawImage(iconFrame2, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                        break;
	                    case 3:
	                        g.drawImage(iconFrame3, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                        break;
	                    default:
	                        break;
	                    }
	                }

	                g.setClip(22, 0, 196, 320);
	                ((CacheEntry) cache.items.elementAt(pos)).info.paint(g, standby, 0, 52, 78);
	                if( f == 3 ) {
	                    paintState = 7;
	                }
	            } else {
	                System.out.println("News updated:6");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    // Starts a single 4000 ms hold frame; drawFrame(null, ...) only advances timing, with no
	    // item to move.
	    case 7: {
	        synchronized (cache) {
	            if (!newsUpdated) {
	                g.setClip(17, 0, 206, 320);
	                if( standby ) {
	                    g.drawImage(standbyIconFrame3, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                } else {
	                    g.drawImage(iconFrame3, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                }

	                g.setClip(22, 0, 196, 320);
	                ((CacheEntry) cache.items.elementAt(pos)).info.paint(g, standby, 0, 52, 78);

	                animator.frameDuration = 4000;
	                animator.start(2, holdSequence);
	                animator.drawFrame(null, g, standby);

	                paintState = 8;
	            } else {
	                System.out.println("News updated:7");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    // When the hold ends in standby, the carousel moves on by itself: forward if there is a
	    // later entry, backward from the last one, or refocus if there is only one entry. Outside
	    // standby the phase stays at 8 until a buffered arrow key changes it.
	    case 8: {
	        synchronized (cache) {
	            if (!newsUpdated) {
	                g.setClip(17, 0, 206, 320);
	                if( standby ) {
	                    g.drawImage(standbyIconFrame3, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                } else {
	                    g.drawImage(iconFrame3, 122, 138, Graphics.HCENTER|Graphics.BOTTOM);
	                }

	                g.setClip(22, 0, 196, 320);
	                ((CacheEntry) cache.items.elementAt(pos)).info.paint(g, standby, 0, 52, 78);

	                if( animator.drawFrame(null, g, standby) ) {
	                    if( standby && cache.items.size() > 1 ) {
	                        if( pos == cache.items.size() - 1 ) {
	                            paintState = 11;
	                        } else {
	                            paintState = 1;
	                        }
	                    } else if( standby && cache.items.size() == 1 ) {
	                        paintState = 3;
	                    }
	                }
	            } else {
	                System.out.println("News updated:8");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    // Starts a backward slide with 200 ms frames; the current entry shrinks first, and on
	    // completion the previous entry takes its x position.
	    case 11:{
	        synchronized (cache) {
	            if (!newsUpdated) {
	                animator.frameDuration = 200;
	                animator.start(0, backwardSequence);
	                g.setClip(22, 0, 196, 320);
	                CacheEntry item = (CacheEntry) cache.items.elementAt(pos);
	                item.info.large = false;
	                if( !animator.drawFrame(item.info, g, standby) ) {
	                    paintState = 12;
	                } else {
	                    item.info.prev.setPosX( item.info.getPosX() );
	                    item.info.large = false;
	                    if( standby ) {
	                        // In standby the backward slide repeats without stopping until pos
	                        // reaches 0, then refocuses. With three entries: pos 2 to 1 stays in
	                        // phase 11, pos 1 to 0 goes to phase 3. Outside standby a single step
	                        // always refocuses.
	                        if( pos > 1 ) {
	                            pos --;
	                        } else {
	                            pos --;
	                            item.info.prev.large = true;
	                            paintState = 3;
	                        }
	                    } else {
	                        pos --;
	                        item.info.prev.large = true;
	                        paintState = 3;
	                    }
	                }
	            } else {
	                System.out.println("News updated:11");
	                paintState = 0;
	            }
	        }
	        break;
	    }
	    // Same completion handling as phase 11, reached when the backward slide needed more than
	    // one frame.
	    case 12:{
	        synchronized (cache) {
	            if (!newsUpdated) {
	                g.setClip(22, 0, 196, 320);
	                CacheEntry item = (CacheEntry) cache.items.elementAt(pos);
	                if( animator.drawFrame(item.info, g, standby) ) {
	                    item.info.prev.setPosX( item.info.getPosX() );
	                    item.info.large = false;
	                    if( standby ) {
	                        if( pos > 1 ) {
	                            pos --;
	                        } else {
	                            pos --;
	                            item.info.prev.large = true;
	                            paintState = 3;
	                        }
	                    } else {
	                        pos --;
	                        item.info.prev.large = true;
	                        paintState = 3;
	                    }
	                }
	            } else {
	                System.out.println("News updated:12");
	                paintState = 0;
	            }
	        }
	        break;
	    }

	    default:
	        break;
	    }

	    // Detail overlay for the hold phases, including a phase 7 entered during this same call.
	    switch (paintState) {
		case 7:
		case 8:
			synchronized( cache ) {
			    if( !newsUpdated ) {
			            if( standby ) {
							g.drawImage(frameLight, 30, 42, 0);
			            } else {
							g.drawImage(frameDark, 30, 42, 0);
			            }
					    UpdateInfo item = (CacheEntry) cache.items.elementAt(pos);
						switch (item.type) {
							case 1:
								g.drawImage(typeIcon1, 30, 75, 0);
								break;
							case 2:
								g.drawImage(typeIcon2, 30, 75, 0);
								break;
							case 3:
								g.drawImage(typeIcon3, 30, 75, 0);
								break;
							case 1018:
								g.drawImage(typeIcon1018, 30, 75, 0);
								break;
							default:
								break;
						}
						int len = 0;
						Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
						g.setFont(f);
						g.setColor(0x0C712D);
						// A title that fits 143 px is drawn whole; otherwise only the characters
						// fitting 128 px are kept, leaving room for the appended "...".
						if( item.title != null && item.title.length() > 0 ) {
							len = measureFittingChars(item.title, f, 143);
							if( len < item.title.length() ) {
								len = measureFittingChars(item.title, f, 128);
								g.drawString(item.title.substring(0, len) + "...", 66, 52, 0);
							}
							else g.drawString(item.title.substring(0, len), 66, 52, 0);
						}

						f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
						g.setFont(f);
						g.setColor(0x000000);
						// Body text takes up to two 160 px lines; the second is the trimmed
						// remainder, and "..." is drawn if the remainder still does not fit.
						if( item.text != null && item.text.length() > 0 ) {
							String s = item.text;
							len = measureFittingChars(s, f, 160);
							g.drawString(s.substring(0, len), 49, 75, 0);
							if( len < s.length() ) {
								s = s.substring(len);
								s = s.trim();
								len = measureFittingChars(s, f, 160);
								g.drawString(s.substring(0, len), 49, 80+f.getHeight()-5, 0);
							}
							if( len < s.length() ) {
								g.drawString("...", 51, 74+f.getHeight()*2-5, 0);
							}
						}
						// The entry's date is formatted and right-aligned at x 213 under the text.
						TimeFormatter tf = new TimeFormatter( item.date );
						g.setColor(0x6D6E71);
						g.drawString(tf.toString(), 213, 79+f.getHeight()*2-5, Graphics.TOP|Graphics.RIGHT);
						// Standby discards queued keys; otherwise one key is consumed per paint.
						// Left is accepted only if pos > 0, right only if pos is not the last
						// index; any other queued code is dropped.
						if( standby ) {
							bufferedKeys.removeAllElements();
						} else if( bufferedKeys.size() > 0 ) {
							// 15: left, 11: right
							if( Integer.parseInt((String)bufferedKeys.elementAt(0)) == 15 ) {
								bufferedKeys.removeElementAt(0);
								if( pos > 0 ) {
									paintState = 11;
									kdown = 5;
									direction = 15;
								}
							} else if( Integer.parseInt((String)bufferedKeys.elementAt(0)) == 11 ) {
								bufferedKeys.removeElementAt(0);
								if( pos < cache.items.size() - 1 ) {
									paintState = 1;
									kdown = 5;
									direction = 11;
								}
							} else bufferedKeys.removeElementAt(0);
						}
			    } else {
			        System.out.println("News updated:Feed ICON");
			        paintState = 0;
			    }
			}
			break;
	    default:
	        break;
	    }

	    // Reset to the full screen so the arrows, which lie outside the carousel band, can be
	    // drawn.
	    g.setClip(0, 0, 240, 320);
	    // Arrows appear only in interactive mode and not while waiting (phase 0) or refocusing
	    // (phase 3).
	    if( standby || paintState == 0 || paintState == 3 ) {
	        return;
	    } else {
	        synchronized (cache) {
	            if( !newsUpdated ) {
			            // The left arrow shows only when an earlier entry exists, the right only
			            // when a later one does.
			            if( pos > 0 && cache.items.size() > 1 ) {
							if( kdown > 0 && direction == 15 ) {
								g.drawImage(arrowLeftActive, 4, 163, Graphics.TOP|Graphics.LEFT);
								kdown --;
							} else {
								g.drawImage(arrowLeftIdle, 4, 163, Graphics.TOP|Graphics.LEFT);
							}
			            }
			            if( cache.items.size() > 1 && pos < cache.items.size() - 1 ) {
							if( kdown > 0 && direction == 11 ) {
								g.drawImage(arrowRightActive, 222, 163, Graphics.TOP|Graphics.LEFT);
								kdown --;
							} else {
								g.drawImage(arrowRightIdle, 222, 163, Graphics.TOP|Graphics.LEFT);
							}
			            }
			        } else {
			            System.out.println("News updated:arrow");
			            paintState = 0;
			        }
			    }
	    }

	    return;
	}

	/**
	 * Counts the leading characters whose summed char widths stay within width, stopping at the
	 * first CR or LF. With 6-pixel characters and width 143: 23 characters fit (138), the 24th
	 * would make 144. An empty string yields 0.
	 */
	private static int measureFittingChars(String title, Font f, int width)
	{
		int w = 0;
		int n = 0;

		for(int i = 0; i < title.length(); i ++)
		{
			if( title.charAt(i) == '\r' || title.charAt(i) == '\n' ) {
				break;
			}
			w += f.charWidth(title.charAt(i));
			if( w > width ) {
				break;
			}
			n ++;
		}

		return n;
	}

	/**
	 * Standby shows only key 2 with label 0 and releases the rest; interactive mode labels keys 2,
	 * 70 and 3 and claims 15, 11 and 7 without labels. Needs softkeylabels with at least four
	 * entries, loaded in startApp.
	 */
	private void updateSoftKeys(boolean standby) {
		if( standby ) {
			homescreen.setKey(2, softkeylabels[0]);
			homescreen.resetKey(70);
			homescreen.resetKey(3);
			homescreen.resetKey(15);
			homescreen.resetKey(11);
			homescreen.resetKey(7);
			return;
		}
		homescreen.setKey(2, softkeylabels[1]);
		homescreen.setKey(70, softkeylabels[2]);
		homescreen.setKey(3, softkeylabels[3]);
		homescreen.setKey(15);
		homescreen.setKey(11);
		homescreen.setKey(7);
	}

	/**
	 * Records the time of the event before handling it; keys reach this method through the
	 * homescreen key listener registered in startApp.
	 */
	public void keyPressed(int keycode) {
	    lastKeyTime = System.currentTimeMillis();
	    handleKeyAction(keycode);
	}

	/**
	 * Synchronized on the MIDlet, so key handling never overlaps handleCommand.
	 */
	public final synchronized void handleKeyAction(int keycode) {
		switch (keycode) {
		case 2:
			// In standby, key 2 opens the main application in state 0, leaves standby in states 1
			// and 2, and is ignored in state 3.
			if( homescreen != null && standby ) {
	            if(state == 0) {
	                System.out.println("Show MainAPP");
					new InvokeThread(true, "SHOW", null, getClass());
					return;
	            }
	            if( state != 2 && state != 1 ) {
	                break;
	            }
	            standby = false;
	            updateSoftKeys(false);
	            return;
	        }
            lastKeyTime = System.currentTimeMillis();
            System.out.println("Manual update:");
            // Outside standby, key 2 requests a manual refresh by zeroing cache.lastUpdate, unless
            // a download is already running; without a session it opens the main application
            // instead.
            if (sessionActive) {
                synchronized (cache) {
                    if( !downloading ) {
                        cache.lastUpdate = 0;
                    }
                }
                return;
            }
            System.out.println("Show MainAPP");
			new InvokeThread(true, "SHOW", null, getClass());
			return;
		// Keys 3 and 7 return to standby and restore the standby soft keys.
		case 3:
		case 7:
			if( homescreen != null && !standby ) {
				standby = true;
				updateSoftKeys(true);
			}
			break;
		// Outside standby these keys are queued as decimal strings for paintNews to consume; in
		// standby they are ignored.
		case 9:
		case 11:
		case 13:
		case 15:
			lastKeyTime = System.currentTimeMillis();
	        if( !standby ) {
	            bufferedKeys.addElement( Integer.toString(keycode) );
	            return;
	        }
			break;
		case 70:
			lastKeyTime = System.currentTimeMillis();
			new InvokeThread(true, "SHOW", null, getClass());
			return;

		default:
			break;
		}
	}

	/**
	 * Only plain state is set up here; the homescreen, display and threads are created in
	 * startApp. The widget starts in standby, in state 0, without a session.
	 */
	public KxHSMIDlet() {
		forwardSequence = new Vector();
		backwardSequence = new Vector();
		focusSequence = new Vector();
		extraSequence = new Vector();
		iconSequence = new Vector();
		holdSequence = new Vector();
		paintState = 0;
		kdown = 0;
		direction = 0;
		pos = 0;
		downloading = false;
		animator = new Animation();
		newsUpdated = false;
		spinnerStep = 0;
		bufferedKeys = new Vector();
		lastKeyTime = 0L;
		started = false;
		standby = true;
		logonInfo = new LoginInfo();
		session = new SessionData();
		cache = new NewsList();
		state = 0;
		sessionActive = false;
	}

	/**
	 * Releases every soft key, then signals the three worker threads to stop: the timer through
	 * its flag, the network thread with a notify under its monitor, and the cache writer with
	 * repeated notifies until it is no longer busy.
	 */
	protected void destroyApp(boolean unconditional) {
		System.out.println("DestroyApp");
		if( homescreen != null ) {
			homescreen.resetKey(2);
			homescreen.resetKey(70);
			homescreen.resetKey(3);
			homescreen.resetKey(15);
			homescreen.resetKey(11);
			homescreen.resetKey(7);
		}

	    if (timerThread != null) {
	        timerThread.running = false;
	        while (timerThread.finished) {
	            try {
	                Thread.sleep(100);
	            } catch (Exception e) {
	            }
	        }
	    }
	    System.out.println("timer stop ok");
	    if (networkClient != null) {
	        synchronized (networkClient) {
	            networkClient.running = false;
	            networkClient.notify();
	        }
	    }
	    System.out.println("network stop ok");

	    if (recordThread != null) {
		    recordThread.running = false;
	        while (recordThread.busy) {
	            synchronized (recordThread) {
	                recordThread.notify();
	            }
	            try {
	                Thread.sleep(100);
	            } catch (Exception e) {
	            }
	        }
	    }
	    System.out.println("record stop ok");
	}

	protected void pauseApp() {
		System.out.println("PauseApp");
	}

	/**
	 * The started flag makes a resume after pauseApp a no-op. Order matters: labels, login and
	 * session data load before updateState; the canvas and threads exist before homescreen keys
	 * are hooked; invocations are drained last.
	 */
	protected void startApp() {
	    if( started  ) return;
	    started = true;

	    logger = new FileLogger( "file:///c:/other/KX_HS.log" );
	    logger.setLevel( 2 );
	    sessionActive = false;
	    standby = true;

	    // The subscriber number is only printed; a missing property becomes an empty string.
	    String uid = System.getProperty("com.sonyericsson.sim.subscribernumber");
	    if (uid == null) {
	        uid = "";
	    }
	    System.out.println("UID:" + uid);
	    logger.log("App auto start:" + MenuItem.isAutoStart());

		softkeylabels  = MenuItem.loadStrings("strings.dat", getClass());

		LogonInfoStore.loadLogonInfo(this.logonInfo);
		SessionStore.loadSession(this.session);

		updateState();
		recordThread = new CacheWriter(this);
		recordThread.requestRead(this.cache);
	    mainCanvas = new DisplayCanvas(this);
	    display = Display.getDisplay(this);
	    display.setCurrent(mainCanvas);
	    timerThread = new RefreshThread(this);

		homescreen = getHomescreen();
		if( homescreen != null ) {
			homescreen.setStandbyInformation(true);
			standby = true;
			updateSoftKeys(standby);
			homescreen.addKeyListener(this);
		}

	    // If registration lookup fails, the widget keeps running without receiving invocations.
	    try {
	        chServer = Registry.getServer(getClass().getName());
            chServer.setListener(this);
            handleInvocations();
	    } catch (Exception e) {
	        System.out.println("Error to handle handler!");
	    }
	}

	public void invocationRequestNotify(ContentHandlerServer server) {
	    try {
            handleInvocations();
        } catch (Exception e) {
        	System.out.println("Handle invocation error: "+e.toString());
        }
	}

	/**
	 * Drains every pending request without blocking (getRequest(false)). Each one is passed to
	 * handleCommand and then finished with OK whatever the outcome; when a response is required,
	 * its arguments are cleared.
	 */
	private void handleInvocations()  {
	    if (chServer == null) {
	        System.out.println("Handler Server == null!");
	        return;
	    }
	    Invocation inv;
	    while ((inv = chServer.getRequest(false)) != null) {
	        String url = inv.getURL();
	        String type = inv.getType();
	        byte[] data = inv.getData();
	        String invokingApp = inv.getInvokingAppName();
	        System.out.println("Invoker:"+invokingApp+":"+type+":"+url);
	        handleCommand(url, data);

	        if (inv.getResponseRequired() == true) {
	            System.out.println("Require response: true");
	            inv.setArgs(null);
	        }

	        chServer.finish(inv, Invocation.OK);
	    }
	}

	/**
	 * Always returns null. STOP asks the writer to save the cache, pauses 300 ms before shutting
	 * down, and ignores any exception raised along the way.
	 */
	private synchronized String[] handleCommand(String arg, byte[] data) {
	    if( arg == null ) {
	        return null;
	    }
		if (arg.compareTo("START") == 0) {
			System.out.println("START");
		} else if (arg.compareTo("STOP") == 0) {
		    try {
		        recordThread.requestWrite(this.cache);
		        Thread.sleep(300);
		        destroyApp(false);
		        notifyDestroyed();
		    } catch (Exception e) {
		    }
		} else if( arg.compareTo("UPGRADE") == 0) {
		    UpgradeManager.requestUpgrade();
			updateState();
		} else if (arg.compareTo("SESSION") == 0) {
			// The session counts as active even if the payload fails to decode.
			sessionActive = true;

			SessionData temp = SessionStore.decodeSession(data);
			if( temp != null ) {
				boolean reupdate = false;
				// A different user id forces an immediate refresh by zeroing lastUpdate after the
				// state is recomputed.
				if( temp.userId != null && !temp.userId.equals(session.userId) ) {
					reupdate = true;
				}
    			session.userId = temp.userId;
    			session.token = temp.token;
    			session.host = temp.host;
    			System.out.println(session.userId+",  "+session.token+",  "+session.host);

    			// The decoded record is handed to the cache writer through its queue, and the
    			// writer is woken under its own monitor.
    			synchronized (recordThread) {
    			    recordThread.queue.addElement(temp);
    			    recordThread.notify();
    			}
    			updateState();
    			synchronized (cache) {
    	            if( reupdate ) {
    	                cache.lastUpdate = 0;
    	            }
    	        }
            }
		} else if( arg.compareTo("CONFIG") == 0 ) {
			// A CONFIG command ends the active session before the new login data is applied and
			// queued for saving.
			sessionActive = false;
			LoginInfo temp = LogonInfoStore.decodeLogonInfo(data);
			if( temp != null ) {
				logonInfo.userId = temp.userId;
				logonInfo.verifyCode = temp.verifyCode;
    			logonInfo.autoStart = temp.autoStart;
    			logonInfo.refreshInterval = temp.refreshInterval;
    			logonInfo.enabled = temp.enabled;
    			synchronized (recordThread) {
    			    recordThread.queue.addElement(temp);
    			    recordThread.notify();
    			}
    			updateState();
			} else {
				System.out.println("login data error");
			}
		}
		return null;
	}

	/**
	 * Derives the mode: 3 if an upgrade is pending, 0 without a stored user id, 2 when autoStart
	 * is on and the session has both a user id and a token, otherwise 1. Example: user id "a",
	 * autoStart false gives 1. With an active session it also creates the network thread, if none
	 * exists yet.
	 */
	private void updateState() {
        if (UpgradeManager.isUpgradePending()) {
            state = 3;
        } else {
            if( logonInfo.userId == null || logonInfo.userId.length() == 0 ) {
                //first running
                state = 0;
            } else {
                if( logonInfo.autoStart && (session.userId != null && session.userId.length() > 0
                        && session.token != null && session.token.length() > 0) ) {
                    //need session running
                    state = 2;
                } else if( logonInfo.userId != null && logonInfo.userId.length() != 0 ) {
                    //need login running
                    state = 1;
                } else {
                    state = 0;
                }
            }
        }

        MenuItem.isAutoStart();
		if (sessionActive) {
			System.out.println("start network!");
			if( networkClient == null ) networkClient = new NewsThread("http://news-service.example", this);
		} else {
			System.out.println("stop network!");
		}

        // The upgrade runs on the calling thread and blocks it. It tells the main application to
        // STOP, waits for the upgrade manager to go idle and for the network connection to report
        // a nonzero access point, then downloads. On success it switches to state 1 and sends the
        // current login data to the main application as CONFIG.
        if( state == 3 ) {
            //start upgrading...
            if (networkClient == null) {
                networkClient = new NewsThread("http://news-service.example", this);
            }
            System.out.println("STOP main app for upgrade");
            new InvokeThread(true, "STOP", null, getClass());

            try {
                Thread.sleep(400);
            } catch (Exception e) {
            }
            boolean downloaded;
            while( UpgradeManager.isBusy(true) ) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            // The access point is polled every 100 ms with no limit on waiting.
            while (networkClient.loader.connection.getAccessPoint() == 0) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            downloaded = UpgradeManager.download(1, this, networkClient.loader.connection.getAccessPoint());
            if (downloaded) {
                UpgradeManager.completeUpgrade();
                state = 1;
                IconSet.sendInvocation(true, "CONFIG", LogonInfoStore.encodeLogonInfo(
                        logonInfo.userId,
                        logonInfo.verifyCode,
                        logonInfo.autoStart,
                        logonInfo.refreshInterval,
                        logonInfo.enabled
                    ), getClass());
                return;
            }
            System.out.println("Download JAR/JAD failed!");
        }
	}
}
