/*
 * Holds channel configurations keyed by controller IP. put and clear change the live map, while
 * the getters return new maps built from its values. removeIfNotIn builds a replacement map and
 * swaps it in.
 */
package br.com.britetia.integration.common.controlid.module.channel;

import br.com.britetia.integration.common.controlid.module.config.ChannelConfiguration;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ChannelMap {
	
    private final String moduleMode;
    /**
     * Not final because removeIfNotIn and setChannelMap replace the whole map instead of editing
     * it.
     */
    private Map<String,ConfigRequest> channelMap;

    public ChannelMap(String moduleMode) {
    	this.moduleMode = moduleMode;
        this.channelMap = new ConcurrentHashMap<>();
    }

	public Map<String,ConfigRequest> getChannelMap() {
		return getChannelMap(true);
	}
	
    /**
     * Keeps channels whose runtime class is clazz or a subtype and re-keys them by controller IP.
     * When onlyActives is false, inactive channels are kept too.
     */
    public<T extends ConfigRequest> Map<String, T> getChannelMap(boolean onlyActives, Class<T> clazz) {
         return getChannelMap(onlyActives).values().stream()
            .filter(c -> clazz.isAssignableFrom(c.getClass()))
            .map(clazz::cast)
            .collect(Collectors.toMap(ConfigRequest::getControllerIp, Function.identity()));
    }

    
    public Map<String,ConfigRequest> getAllChannelMap() {
		return getChannelMap(false);
	}
	
    private Map<String,ConfigRequest> getChannelMap(boolean onlyActives) {
		return this.channelMap.values().parallelStream()
				.filter(x -> !onlyActives || x.isActive())
				.collect(Collectors.toMap(ConfigRequest::getControllerIp, Function.identity()));
	}

	public ChannelMap put(ConfigRequest config) {
		this.channelMap.put(config.getControllerIp(), config);
		return this;
	}

	public void clear() {
		this.channelMap.clear();
	}

	public void removeIfNotIn(Set<ConfigRequest> configDTO, Class<?> clazz) {
		Map<String,ConfigRequest> newMap = new ConcurrentHashMap<>();
        // In this mode the default channel is put in first, so it stays even when configDTO lacks
        // it. An existing entry with the same IP replaces it.
        if(this.moduleMode.equals(Constants.CONTROLID_MODULE_MODE_SRV_VALUE)) {
    		ConfigRequest localChannel = ChannelConfiguration.createDefaultBiometryServerChannel();
    		newMap.put(localChannel.getControllerIp(), localChannel);
        }
		this.channelMap.entrySet().stream()
		.forEach(item -> {
			if (clazz != null && !clazz.isAssignableFrom(item.getValue().getClass())) {
				newMap.put(item.getKey(), item.getValue());
			} else {
				configDTO.stream().forEach(cfg -> {
					if (cfg.getControllerIp().equals(item.getKey())) {
						newMap.put(item.getKey(), item.getValue());
					}
				});
			}
		});
		
		this.channelMap = newMap;
		
	}

	public String getModuleMode() {
		return moduleMode;
	}

	public void setChannelMap(Map<String, ConfigRequest> channelMap) {
		this.channelMap = channelMap;
	}

}
