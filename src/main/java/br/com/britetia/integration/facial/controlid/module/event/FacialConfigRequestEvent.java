package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;

import java.util.Set;

import org.springframework.context.ApplicationEvent;

/**
 * Application event carrying a set of configuration requests; two events with equal sets compare
 * equal.
 */
public class FacialConfigRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final Set<ConfigRequest> confs;

	public FacialConfigRequestEvent(Object source, Set<ConfigRequest> confs) {
		super(source);
		this.confs = confs;
	}

	public Set<ConfigRequest> getConfs() {
		return confs;
	}

	@Override
	public String toString() {
		return "FacialConfigRequestEvent(confs=" + this.getConfs() + ")";
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof FacialConfigRequestEvent)) return false;
		final FacialConfigRequestEvent other = (FacialConfigRequestEvent) o;
		// canEqual lets a subclass that overrides it refuse equality, keeping equals symmetric
		// across the hierarchy.
		if (!other.canEqual((Object) this)) return false;
		final Object this$confs = this.getConfs();
		final Object other$confs = other.getConfs();
		if (this$confs == null ? other$confs != null : !this$confs.equals(other$confs)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof FacialConfigRequestEvent;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $confs = this.getConfs();
		// Equality and hash depend only on confs, not on source or timestamp; a null set hashes to
		// the fixed 43.
		result = result * PRIME + ($confs == null ? 43 : $confs.hashCode());
		return result;
	}

}
