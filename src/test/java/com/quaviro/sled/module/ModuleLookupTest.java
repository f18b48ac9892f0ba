package com.quaviro.sled.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.module.empty.EmptySignInApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The modules the application sets up at start (the manifest's application): the module list
 * starts with CommonModule, the enabled modules register their APIs, the disabled ones the empty
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleLookupTest {

    @Test
    public void startUpRegistersTheConfiguredModuleApis() {
        RuntimeEnvironment.getApplication();
        List<IModule> modules = ModuleApiManager.getModules();
        assertTrue(modules.get(0) instanceof CommonModule);
        assertTrue(AppInit.modules.size() >= 2);
        assertEquals(LoginActivity.class, ModuleApiManager.getAuthApi().getLoginActivityClass());
        assertEquals(MainActivity.class.getName(), ModuleApiManager.getLauncherApi()
                .makeMainActivityIntent(RuntimeEnvironment.getApplication()).getComponent().getClassName());
        assertTrue(ModuleApiManager.getSignInApi() instanceof EmptySignInApi);
    }
}
