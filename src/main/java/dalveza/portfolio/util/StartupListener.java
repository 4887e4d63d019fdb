/*
 * Hooks the server's start-up and shut-down steps to the servlet container's context events.
 * contextInitialized runs five initializers one after another, and contextDestroyed stops the
 * work-folder checker thread and the native agent manager.
 */
package dalveza.portfolio.util;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import dalveza.portfolio.domain.DefaultFoldersManager;
import dalveza.portfolio.domain.GlobalSettingsManager;
import dalveza.portfolio.preferences.PortfolioPreferencesInitializer;

/**
 * Runs the server's start-up when the web application starts, and its shut-down when it stops.
 */
public class StartupListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		try {
			PortfolioPreferencesInitializer.init();
			DefaultFoldersManager.initializeDefaultFolders();
			GlobalSettingsManager.initialize();
			ElasticSearch.initialize();
			NativeAgentManager.getInstance().initialize();
		} catch (Exception e) {
			// Any failure is wrapped in a RuntimeException because contextInitialized can declare
			// no checked exceptions; the initializers after the one that failed are not run.
			throw new RuntimeException("Server start-up failed", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		GlobalSettingsManager.shutdownWorkFolderCheckerThread();
		NativeAgentManager.getInstance().destroy();
	}
}
