// Stand-in for Forge (FML): only what the mod calls, so that it compiles and runs without Minecraft.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * Registering one object twice doubles its calls here, while Forge ignores the second
     * registration.
     */
    public void register(Object target) {
        listeners.add(target);
    }

    public int listenerCount() {
        return listeners.size();
    }

    /**
     * Calls every registered object's @SubscribeEvent method whose one parameter takes the event,
     * on the posting thread.
     */
    public void post(Object event) {
        for (Object target : listeners) {
            for (Method m : target.getClass().getMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(target, event);
                    } catch (ReflectiveOperationException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        }
    }
}
