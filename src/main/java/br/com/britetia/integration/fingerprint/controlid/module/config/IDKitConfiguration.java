package br.com.britetia.integration.fingerprint.controlid.module.config;

import com.bribetra.idkit.IDKit;
import com.bribetra.idkit.IDKitException;
import com.bribetra.idkit.User;
import com.bribetra.idkit.UserCollection;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
@ConditionalOnExpression("'${application.controlid.module-mode}'.equals('server')")
public class IDKitConfiguration {

	private static final Logger log = LoggerFactory.getLogger(IDKitConfiguration.class);

	/**
	 * The module must be initialised before an IDKit instance is created and connected to the
	 * database file, application.idkit.database. A failure stops the start with its cause.
	 */
	@Bean(name = "idKit")
	IDKit idKit(@Value("${application.idkit.database}") String database) {
		try {
			IDKit.initModule();
			IDKit idKit = new IDKit();
			idKit.connect(database);
			return idKit;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start IDKit on " + database, e);
		}
	}

	/**
	 * Loads every stored user template into native memory, keyed by user id, and keeps the map
	 * sorted by id. A user whose template cannot be read is logged and left out; failing to list
	 * the users stops the start.
	 */
	@Bean(name = "pointers")
	@DependsOn("idKit")
	SortedMap<Integer, Pointer> pointers(IDKit idKit) {
		SortedMap<Integer, Pointer> pointers = new TreeMap<Integer, Pointer>();
		try {

			UserCollection userCollection = new UserCollection();

			idKit.getAllUserIDs(userCollection);
			Arrays.stream(userCollection.getIDs()).forEach(id -> {
				log.debug("id {}", id);
				try {

					User user = idKit.getUser(id);

					// The native buffer is sized to the exported ICS template's byte length, so a
					// write of that length fills it exactly.
					Memory memory = new Memory(user.exportUserTemplate(IDKit.TemplateFormat.ICS).length);
					memory.write(0, user.exportUserTemplate(IDKit.TemplateFormat.ICS), 0, user.exportUserTemplate(IDKit.TemplateFormat.ICS).length);

					pointers.put(id, memory);
				} catch (IDKitException e) {
					log.error("Cannot load the template of user {}; it will not be recognised", id, e);
				}
			});

		} catch (IDKitException e1) {
			throw new IllegalStateException("Cannot list the IDKit users", e1);
		}
		return pointers;
	}
}
