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
	 * database file. Any failure is printed and the bean becomes null.
	 */
	@Bean(name = "idKit")
	IDKit idKit() {
		try {
			IDKit.initModule();
			IDKit idKit = new IDKit();
			idKit.connect("D:\\ACER\\Desenvolvimento\\Projetos\\KA_Project\\keyaccess-integration-fingerprint-controlid-module\\idkit.db");
			return idKit;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads every stored user template into native memory, keyed by user id, and keeps the map
	 * sorted by id.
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
					e.printStackTrace();
				}
			});

		} catch (IDKitException e1) {
			e1.printStackTrace();
		}
		return pointers;
	}
}
