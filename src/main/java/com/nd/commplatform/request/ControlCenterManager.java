/*
 * Static facade that routes control-center navigation and login flows to the single
 * ControlCenterHost set through setController. All methods share two pieces of state: controller,
 * and callbacks, which maps each category to the MessageBundle that the next view reads through
 * getCallback. View operations hide the soft keyboard, store the bundle and then call the host,
 * and they do nothing while no host is set. The launch methods instead start
 * SNSControlCenterActivity with category and view extras. Login methods install a completion
 * listener, start login, and push the new login state to the host when the result differs from the
 * state seen at the start.
 */
package com.nd.commplatform.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.HashMap;
import java.util.Stack;

public class ControlCenterManager {
    /**
     * Holds at most one MessageBundle per category, keyed by bundle.getType(). A later
     * registration for the same category replaces the earlier one. The map is created lazily and
     * dropped when the controller is cleared.
     */
    protected static HashMap<Integer, MessageBundle> callbacks;

    /**
     * The active host, or null when no control-center screen is attached; setController is the
     * only place that assigns it.
     */
    protected static ControlCenterHost controller;

    /**
     * Intent extra keys written by the launch methods below: category and view ints, the
     * directlyFinish boolean and the account string.
     */
    public static final String EXTRA_CATEGORY = "intent_category";

    public static final String EXTRA_VIEW = "intent_view";

    public static final String EXTRA_CONTROL_CENTER = "intent_control_center";

    public static final String EXTRA_ACCOUNT = "intent_account";

    /**
     * Returns -1 when no host is set, and otherwise the index the host reports for content.
     */
    public static int getContentIndex(NdFrameInnerContent content) {
        return controller == null ? -1 : controller.getContentIndex(content);
    }

    public static Intent getCurrentIntent() {
        return controller == null ? null : controller.getActivity().getIntent();
    }

    public static void dismissView(int category) {
        if (controller != null) {
            controller.dismissView(category);
        }
    }

    /**
     * The bundle is stored before the host is asked for the view, so getCallback can already
     * return it while the host builds that view; with no host, the bundle is not stored at all.
     */
    public static void showView(int category, int view, MessageBundle bundle) {
        if (controller != null) {
            hideSoftKeyboard();

            registerCallback(bundle);
            controller.showView(category, view);
        }
    }

    /**
     * Always passes category -1 and no bundle; when a new activity starts, the caller's intent is
     * copied rather than modified.
     */
    public static void launchView(int view, Context context, Intent intent) {
        startControlCenter(context, -1, view, null, intent);
    }

    public static void openView(int view, MessageBundle bundle) {
        if (controller != null) {
            hideSoftKeyboard();

            registerCallback(bundle);
            controller.openView(view);
        }
    }

    public static void updateView(int view, boolean viewReset, MessageBundle bundle) {
        if (controller != null) {
            hideSoftKeyboard();

            registerCallback(bundle);
            controller.updateView(view, viewReset);
        }
    }

    public static void launchControlCenter(Context context, int category, int view,
            MessageBundle bundle) {
        startControlCenter(context, category, view, bundle, null);
    }

    /**
     * With no host, a new SNSControlCenterActivity is started: the given intent is copied (or a
     * blank one is made), its target and the category and view extras are set, and
     * FLAG_ACTIVITY_NEW_TASK allows context to be a non-Activity context. With a host, the call
     * becomes showView on it, and intent is not used.
     */
    private static void startControlCenter(Context context, int category, int view,
            MessageBundle bundle, Intent intent) {
        if (controller == null) {
            registerCallback(bundle);

            Intent i = null;
            if (intent != null) {
                i = new Intent(intent);
            } else {
                i = new Intent();
            }
            i.setClass(context, SNSControlCenterActivity.class);
            i.putExtra(EXTRA_CATEGORY, category);
            i.putExtra(EXTRA_VIEW, view);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            showView(category, view, bundle);
        }
    }

    /**
     * When a host exists and already has views stacked for this category, the view asked for is
     * shown on that stack, or uncovered if it is already there.
     */
    public static void resumeOrLaunchControlCenter(Context context, int category, int view,
            boolean viewReset, MessageBundle bundle) {
        // With no host yet, this is the same launch as startControlCenter, but always with a fresh
        // intent.
        if (controller == null) {
            registerCallback(bundle);

            Intent i = new Intent();
            i.setClass(context, SNSControlCenterActivity.class);
            i.putExtra(EXTRA_CATEGORY, category);
            i.putExtra(EXTRA_VIEW, view);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Stack<ViewRecord> viewRecords = controller.getViewStack(category);
            // A null or empty stack for the category falls back to showView, which handles the
            // view like a normal show.
            if (viewRecords == null || viewRecords.isEmpty()) {
                showView(category, view, bundle);
            } else {
                hideSoftKeyboard();

                registerCallback(bundle);
                controller.resumeView(category, view, viewReset);
            }
        }
    }

    public static void launchControlCenterWithIntent(Context context, Intent intent, int category,
            int view) {
        startControlCenter(context, category, view, null, intent);
    }

    /**
     * Category is -1, and directlyFinish is passed under EXTRA_CONTROL_CENTER.
     */
    public static void launchLogin(Context context, boolean directlyFinish) {
        Intent i = new Intent();
        i.setClass(context, SNSLoginActivity.class);
        i.putExtra(EXTRA_CATEGORY, -1);
        i.putExtra(EXTRA_VIEW, 1014);
        i.putExtra(EXTRA_CONTROL_CENTER, directlyFinish);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void launchLoginWithAccount(Context context, boolean directlyFinish,
            String account) {
        Intent i = new Intent();
        i.setClass(context, SNSLoginActivity.class);
        i.putExtra(EXTRA_CATEGORY, -1);
        i.putExtra(EXTRA_VIEW, 1004);
        i.putExtra(EXTRA_CONTROL_CENTER, directlyFinish);
        String acc = account;
        // A null account is replaced by the empty string, so the extra always holds a String.
        if (acc == null) {
            acc = "";
        }
        i.putExtra(EXTRA_ACCOUNT, acc);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Stores the bundle, then asks the host to go back one step instead of showing a new view.
     */
    public static void refreshView(MessageBundle bundle) {
        if (controller != null) {
            hideSoftKeyboard();

            registerCallback(bundle);
            controller.goBack();
        }
    }

    /**
     * Setting null also drops every stored bundle, so a later host starts with none; setting a
     * non-null host leaves the map as it is.
     */
    public static void setController(ControlCenterHost controller) {
        ControlCenterManager.controller = controller;

        if (controller == null) {
            if (callbacks != null) {
                callbacks.clear();
                callbacks = null;
            }
        }
    }

    public static void startLogin(final NdFrameInnerContent page) {
        // The login state is captured before the flow starts, so the listener can tell whether it
        // changed.
        final boolean isLogined = AccountManager.getInstance().isLoggedIn();

        final Context context = page.getContext();
        NdMiscCallbackListener.setOnLoginProcessListener(new NdMiscCallbackListener.OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int errorCode) {
                // Only errorCode 0 counts as success. Example: logged in before and errorCode 3
                // gives hasLogined false, so the page hears of the failure and the host gets
                // setLoginState(false); logged out before with errorCode 3 leaves the host
                // unchanged.
                boolean hasLogined = errorCode == 0;
                if (!hasLogined) {
                    page.onLoginFailed();
                }
                if (isLogined != hasLogined) {
                    setLoginState(hasLogined);
                }
            }

        });

        ActionReporter.putEntry(1, -12);
        launchLogin(context, true);
    }

    public static void login(boolean directlyFinish) {
        final boolean isLogined = AccountManager.getInstance().isLoggedIn();

        NdMiscCallbackListener.setOnLoginProcessListener(new NdMiscCallbackListener.OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int errorCode) {
                boolean hasLogined = errorCode == 0;
                if (isLogined != hasLogined) {
                    setLoginState(hasLogined);
                }
            }

        });
        // Launches from the host activity with an empty account; unlike startLogin, no page is
        // told about a failure.
        launchLoginWithAccount(getActivity(), directlyFinish, "");
    }

    public static Activity getActivity() {
        return controller == null ? null : controller.getActivity();
    }

    /**
     * Returns null both when nothing was ever stored and when the category has no bundle.
     */
    public static MessageBundle getCallback(int category) {
        return callbacks == null ? null : callbacks.get(category);
    }

    /**
     * A null bundle is ignored. Each category keeps one bundle, so storing a second with the same
     * getType() replaces the first without releasing it. Returns its argument.
     */
    public static MessageBundle registerCallback(MessageBundle bundle) {
        if (bundle != null) {
            if (callbacks == null) {
                callbacks = new HashMap<Integer, MessageBundle>();
            }
            callbacks.put(bundle.getType(), bundle);
        }
        return bundle;
    }

    /**
     * Follows the same keyboard, bundle and no-host rules as the category overload, but passes
     * only the view to the host.
     */
    public static void showView(int view, MessageBundle bundle) {
        if (controller != null) {
            hideSoftKeyboard();

            registerCallback(bundle);
            controller.showView(view);
        }
    }

    public static void relogin(final NdFrameInnerContent page) {
        final boolean isLogined = AccountManager.getInstance().isLoggedIn();

        final Context context = page.getContext();
        // The loading indicator is shown before the request and hidden first thing in the
        // callback, whatever the result.
        page.showLoading(true);
        PlatformFacade.getInstance().loginWithAccount(context, true, "",
                new NdMiscCallbackListener.OnLoginProcessListener() {

                    @Override
                    public void finishLoginProcess(int errorCode) {
                        page.showLoading(false);
                        boolean hasLogined = errorCode == 0;
                        if (!hasLogined) {
                            page.onLoginFailed();
                        }
                        if (isLogined != hasLogined) {
                            setLoginState(hasLogined);
                        }
                    }

                });
    }

    public static void reloginFromContent(final NdFrameInnerContent content) {
        final boolean isLogined = AccountManager.getInstance().isLoggedIn();

        final Context context = content.getContext();
        // changeVisibleCount(true) here pairs with changeVisibleCount(false) in the callback;
        // errorCode is then passed on through NdMiscCallbackListener.onLoginProcessFinished.
        content.changeVisibleCount(true);
        PlatformFacade.getInstance().loginWithAccount(context, true, "",
                new NdMiscCallbackListener.OnLoginProcessListener() {

                    @Override
                    public void finishLoginProcess(int errorCode) {
                        content.changeVisibleCount(false);
                        boolean hasLogined = errorCode == 0;
                        if (isLogined != hasLogined) {
                            setLoginState(hasLogined);
                        }
                        NdMiscCallbackListener.onLoginProcessFinished(errorCode);
                    }

                });
    }

    public static void setLoginState(boolean logined) {
        if (controller != null) {
            controller.setLoginState(logined);
        }
    }

    public static int getCurrentView() {
        return controller == null ? -1 : controller.getCurrentView();
    }

    public static void refreshLogin(final NdFrameInnerContent content) {
        final Context context = content.getContext();
        // The global listener in place now is saved here and restored in the callback, before
        // onLoginProcessFinished is called.
        final NdMiscCallbackListener.OnLoginProcessListener loginListener = NdMiscCallbackListener.loginProcessListener;

        content.changeVisibleCount(true);
        PlatformFacade.getInstance().loginWithAccount(context, true, "",
                new NdMiscCallbackListener.OnLoginProcessListener() {

                    @Override
                    public void finishLoginProcess(int errorCode) {
                        content.changeVisibleCount(false);

                        boolean hasLogined = errorCode == 0;

                        // Unlike the other login flows, this one reloads the content and gives the
                        // host the login state on every result, changed or not.
                        content.loadWithFlag(content.getId());

                        setLoginState(hasLogined);

                        NdMiscCallbackListener.setOnLoginProcessListener(loginListener);
                        NdMiscCallbackListener.onLoginProcessFinished(errorCode);
                    }

                });
    }

    /**
     * bundle must not be null. Only its type is used, so whatever bundle is stored for that
     * category is released and removed, even if it is a different instance.
     */
    public static void unregisterCallback(MessageBundle bundle) {
        if (callbacks != null) {
            MessageBundle bundleInside = callbacks.get(bundle.getType());
            if (bundleInside != null) {
                bundleInside.releaseAttrs();
            }
            callbacks.remove(bundle.getType());
        }
    }

    /**
     * Releases the stored bundle's attributes, then removes and returns it; returns null if no map
     * exists or nothing is stored.
     */
    public static MessageBundle removeCallback(int category) {
        if (callbacks == null) {
            return null;
        }

        MessageBundle bundle = callbacks.get(category);
        if (bundle != null) {
            bundle.releaseAttrs();
        }

        return callbacks.remove(category);
    }

    /**
     * Unlike the other view operations, this one does not hide the soft keyboard.
     */
    public static void popView(int category, MessageBundle bundle) {
        if (controller != null) {
            registerCallback(bundle);
            controller.popView(category);
        }
    }

    public static void resetControlCenter() {
        if (controller != null) {
            controller.reset();
        }
    }

    public static void replaceView(int view, MessageBundle bundle) {
        if (controller != null) {
            hideSoftKeyboard();
            registerCallback(bundle);
            controller.replaceView(view);
        }
    }

    public static void resumeControlCenter() {
        if (controller != null) {
            controller.resume();
        }
    }

    /**
     * Uses the window token of the host's current content view, so the host must have current
     * content when a host is set.
     */
    public static void hideSoftKeyboard() {
        if (controller != null) {
            InputMethodManager inputMgr = (InputMethodManager) controller.getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(controller.getCurrentContent().getContentView().getWindowToken(), 0);
        }
    }

    /**
     * A square display counts as landscape, because isPortrait needs height strictly greater than
     * width.
     */
    public static boolean isLandscape() {
        return !isPortrait();
    }

    public static boolean isPortrait() {
        boolean ret = true;
        if (controller != null) {
            Display display = controller.getActivity().getWindow().getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            int width = display.getWidth();
            // No host means portrait. Example: a display 480 wide and 800 high is portrait, and
            // one 800 wide and 480 high is landscape.
            ret = height > width;
        }
        return ret;
    }
}
