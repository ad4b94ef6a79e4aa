/*
 * Holds the process-wide application object and lets other components reach it through a static
 * getter set in onCreate, so getInstance returns null until the platform has created the
 * application. It owns the ImagePool built from this context and a set of flags that receivers and
 * screens read and write to coordinate notification display, SIM card or airplane mode messages,
 * repository clearing and work allowed on stop. onTerminate resets the Repository device type and
 * app list and drops the pool.
 */
package br.org.elmetec.b2xmobile;

import android.app.Application;

import br.org.elmetec.b2xmobile.network.imagePool.ImagePool;
import br.org.elmetec.b2xmobile.util.Repository;

public class B2XApp extends Application {

    /**
     * Assigned only in onCreate via setInstance and read by receivers such as
     * ActiveNotificationReceiver.
     */
    private static B2XApp instance;
    private ImagePool imagePool;
    private boolean clearRepository = false;
    /**
     * Starts true, unlike the other flags, so operations on stop are allowed until a caller turns
     * them off.
     */
    private boolean allowOperationOnStop = true;
    private boolean showingNotification = false;
    private boolean showingNotificationSatusSIMCardOrAirPlaneMode = false;
    private boolean showActivityErrorMessageSIMCard = false;

    public static B2XApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.imagePool = new ImagePool(this);
        setInstance(this);
    }

    private static void setInstance(B2XApp app) {
        instance = app;
    }

    @Override
    public void onTerminate() {
        Repository.setDeviceType(null);
        Repository.setAppList(null, null);
        imagePool = null;
        super.onTerminate();
    }

    public ImagePool getImagePool() {
        return imagePool;
    }

    public boolean allowOperationOnStop() {
        return allowOperationOnStop;
    }

    public void setAllowOperationOnStop(boolean allowOperationOnStop) {
        this.allowOperationOnStop = allowOperationOnStop;
    }

    public boolean isShowingNotification() {
        return showingNotification;
    }

    public void setShowingNotification(boolean showingNotification) {
        this.showingNotification = showingNotification;
    }

    public boolean isShowingNotificationSatusSIMCardOrAirPlaneMode() {
        return showingNotificationSatusSIMCardOrAirPlaneMode;
    }

    public void setShowingNotificationSatusSIMCardOrAirPlaneMode(boolean showingNotificationSatusSIMCardOrAirPlaneMode) {
        this.showingNotificationSatusSIMCardOrAirPlaneMode = showingNotificationSatusSIMCardOrAirPlaneMode;
    }

    public boolean isShowActivityErrorMessageSIMCard() {
        return this.showActivityErrorMessageSIMCard;
    }

    public void sethowActivityErrorMessageSIMCard(
            boolean isShowActivityErrorMessageSIMCard) {
        this.showActivityErrorMessageSIMCard = isShowActivityErrorMessageSIMCard;
    }

    public void setClearRepository(boolean value) {
        clearRepository = value;
    }

    public boolean isClearRepository() {
        return clearRepository;
    }


}
