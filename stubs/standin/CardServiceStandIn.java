/*
 * Stand-in for the two hosts that load this code, written from this project's calls only:
 * the card-service platform (it keeps the card's values by key, hands each feature its StateHandler
 * and event registration, and takes the card's readings) and the iControl panel host
 * (MTGenericPanelInterface, and its ServiceProxy through which the panel reads values and sends commands).
 */
package standin;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.event.client.StatelessEvent;
import com.gv.card.service.tracker.api.event.client.StatelessEventObserver;
import com.gv.card.service.tracker.api.event.client.StatelessEventRegistrationHandler;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;
import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.panel.MTGenericPanelInterface;
import com.miranda.icontrol.service.MTParameter;
import com.miranda.icontrol.service.ServiceProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CardServiceStandIn implements MTGenericPanelInterface, ServiceProxy {

    private static final Logger log = Logger.getLogger(CardServiceStandIn.class);

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, StateObserver> owners = new HashMap<>();
    private final Map<UnitOfWork, StateObserver> interests = new LinkedHashMap<>();
    private final Map<String, List<StatelessEventObserver>> eventListeners = new HashMap<>();
    private final Map<String, List<GenericProxyProcessor>> processors = new HashMap<>();

    /** The state handler that the platform hands to a feature. */
    public StateHandler stateHandler(final StateObserver feature) {
        return new StateHandler() {

            @Override
            public void requestOwnership(final UnitOfWork unitOfWork) {
                requestOwnership(Collections.singleton(unitOfWork), null);
            }

            @Override
            public void requestOwnership(final Set<UnitOfWork> unitsOfWork, final PushStrategyType pushStrategy) {
                synchronized (CardServiceStandIn.this) {
                    unitsOfWork.forEach(unit -> unit.getParamNames().forEach(name -> owners.put(name, feature)));
                }
            }

            @Override
            public void addInterests(final Set<UnitOfWork> unitsOfWork) {
                synchronized (CardServiceStandIn.this) {
                    unitsOfWork.forEach(unit -> interests.put(unit, feature));
                }
            }

            @Override
            public void set(final RuntimeMessage message) {
                setValues(feature, message);
            }
        };
    }

    /** The registration for stateless events that the platform hands to a feature. */
    public StatelessEventRegistrationHandler eventRegistration(final StatelessEventObserver feature) {
        return description -> {
            synchronized (this) {
                eventListeners.computeIfAbsent(description.getContentName(), name -> new ArrayList<>()).add(feature);
            }
        };
    }

    /** A reading from the card's hardware: an event to the features registered for it, else a stored value. */
    public synchronized void deviceInput(final String key, final Object value) {
        final List<StatelessEventObserver> listeners = eventListeners.get(key);
        if (listeners != null) {
            listeners.forEach(listener -> listener.eventReceived(
                    new StatelessEvent(Collections.<String, Object>singletonMap(key, value))));
        } else {
            store(key, value);
        }
    }

    private synchronized void setValues(final StateObserver feature, final RuntimeMessage message) {
        for (final String name : message.getParamNames()) {
            if (owners.get(name) != feature) {
                log.warn(feature.getClass().getSimpleName() + " sets " + name + ", which it does not own");
            }
            final Object value = message.getParameter(name);
            System.out.println(name + " = " + value);
            store(name, value);
        }
    }

    /** Keeps the value and passes it on to the interested features and the bound panel processors. */
    private void store(final String key, final Object value) {
        values.put(key, value);
        interests.forEach((unit, feature) -> {
            final List<String> paramNames = unit.getParamNames();
            if (paramNames.contains(key) && values.keySet().containsAll(paramNames)) {
                final Map<String, Object> state = new LinkedHashMap<>();
                paramNames.forEach(name -> state.put(name, values.get(name)));
                feature.updated(new StateChangeEvent(unit.getId(), new RuntimeMessage(state)));
            }
        });
        processors.getOrDefault(key, Collections.emptyList()).forEach(processor -> deliverLater(processor, value));
    }

    private static void deliverLater(final GenericProxyProcessor processor, final Object value) {
        SwingUtilities.invokeLater(() -> processor.deliver(value));
    }

    @Override
    public ServiceProxy getProxy() {
        return this;
    }

    @Override
    public synchronized void bindItem(final GenericProxyProcessor processor, final String key, final Object extra,
                                      final boolean option) {
        processors.computeIfAbsent(key, name -> new ArrayList<>()).add(processor);
        if (values.containsKey(key)) {
            deliverLater(processor, values.get(key));
        }
    }

    @Override
    public synchronized MTParameter getParameter(final String key) {
        final Object value = values.get(key);
        return value == null ? null : () -> value;
    }

    /** A command that the card receives. */
    @Override
    public synchronized void setParameter(final String key, final String action, final Object value) {
        System.out.println(key + " " + action + " " + value);
        values.put(key, value);
    }
}
