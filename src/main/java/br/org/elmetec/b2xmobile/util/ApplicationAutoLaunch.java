package br.org.elmetec.b2xmobile.util;

import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.model.Application;

import java.util.LinkedList;
import java.util.List;

public class ApplicationAutoLaunch {
	
	private List<Application> applicationList;
	private Context context;
	/**
	 * Read once when the object is built. Later changes to the Repository reference are not seen.
	 */
	private final List<Application> successfullyInstalledApplicationList = Repository.getSuccessfullyInstalledApplicationList();

	public ApplicationAutoLaunch(Context context) {
		this.context = context;
	}
	
	/**
	 * Inicia o primeiro aplicativo da lista de inicio automatico e agenda os demais
	 */
	public void startAutoLaunchProcess() {
		
		if (successfullyInstalledApplicationList != null
				&& !successfullyInstalledApplicationList.isEmpty()) {
			
			checkApplicationIsInstalled();
			
			if (Repository.getApplicationAutoLaunchList() != null
					&& !Repository.getApplicationAutoLaunchList().isEmpty()) {
				
				// Starts only the head of the list. The rest is persisted and handed to the
				// broadcast below.
				startFirstApplication(Repository.getApplicationAutoLaunchList().getFirst().getPackageName());

				checkApplicationsToStartNotification();
			}
		}
	}
	
	/**
	 * Verifica se os aplicativos baixados realmente estão instalados
	 */
	private void checkApplicationIsInstalled() {
		
		// Rebuilt on every run, so only packages still installed now are considered.
		applicationList = new LinkedList<Application>();
		
		if (successfullyInstalledApplicationList != null
				&& !successfullyInstalledApplicationList.isEmpty()) {
			
			for (Application application : successfullyInstalledApplicationList) {
				if (Utils.verifyApplicationIsInstalled(context, application.getPackageName())) {
					applicationList.add(application);
				}
			}
		}
		
		if (!applicationList.isEmpty()) {
			createApplicationListToLaunch();
		}
		
	}
	
	/**
	 * Cria com a lista de aplicativos que serão iniciados automaticamente 
	 */
	private void createApplicationListToLaunch() {
		
		if (applicationList != null && !applicationList.isEmpty()) {
			for (Application application : applicationList) {
				// Only packages with a launch intent are queued, so startFirstApplication gets a
				// non-null intent for them.
				if (application.isAutoLaunchEnabled() && isApplicationWithLaunch(application.getPackageName())) {
					Repository.setApplicationAutoLaunchList(application); 
				}
			}
			// Cleared only when at least one installed app was found, so each install is queued
			// once.
			Repository.clearSuccessfullyInstalledApplicationList();
		}
		
	}
	
	/**
	 * Inicia o primeiro aplicativo da lista
	 * 
	 * @param packageName
	 */
	private void startFirstApplication(String packageName) {
		
		if (context != null && context.getPackageManager() != null) {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			context.startActivity(launchIntent);
		}
		
		// The head is removed even when no activity was started, so it is never offered again.
		Repository.getApplicationAutoLaunchList().remove(0);
	}
	
	/**
	 * Verifica se o aplicativo possui activity
	 * 
	 * @param packageName
	 * @return true/false
	 */
	private boolean isApplicationWithLaunch(String packageName) {
		
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		
		return launchIntent != null;
	}
	
	/**
	 * Salva a Lista para Iniciar aplicativos e chama a notificação
	 */
	private void checkApplicationsToStartNotification() {
		
		if (Repository.getApplicationAutoLaunchList().size() > 0) {
			// Drops any stored list first, so only the current remainder survives. The in-memory
			// copy is emptied after the write.
			B2XPreferences.clearApplicationAutoLaunchList(context);
			
			B2XPreferences.setApplicationAutoLaunchList(Repository.getApplicationAutoLaunchList(), context);
			Repository.clearApplicationAutoLaunchList();
			
			startProcessAutoLaunchNotification();
		}		
	}
	
	/**
	 * Envia o broadcast que inicia a notificação dos aplicativos restantes
	 */
	private void startProcessAutoLaunchNotification() {
		
        // The action string must match what the receiver listens for.
        context.getApplicationContext().sendBroadcast(new Intent("ApplicationAutoLaunchReceiver.MANUAL_START"));
	}
}
