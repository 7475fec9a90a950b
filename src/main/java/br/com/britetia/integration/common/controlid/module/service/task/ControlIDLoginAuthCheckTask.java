/*
 * Keeps exactly one periodic task that calls LoginModuleService.login() on the shared
 * ThreadPoolTaskScheduler. The task's first run comes loginAuthCheckInMillis after scheduling, and
 * the same delay separates later runs. The constructor schedules it as soon as the bean is
 * created. Each RestartLoginAuthCheckEvent cancels the current task and schedules a new one, which
 * restarts the timer. All changes to the task handle happen under one lock, so concurrent restarts
 * cannot leave two tasks running.
 */
package br.com.britetia.integration.common.controlid.module.service.task;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.impl.LoginModuleService;
import br.com.britetia.integration.fingerprint.controlid.module.event.RestartLoginAuthCheckEvent;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class ControlIDLoginAuthCheckTask {

    private final static Logger log = LoggerFactory.getLogger(ControlIDLoginAuthCheckTask.class);

    /**
     * Lock object guarding loginAuthCheckTask during cancel and reschedule.
     */
    private Object waiter = new Object();

    /**
     * Handle of the currently scheduled login task; null until the first schedule. After a
     * cancel-only restart it still holds the cancelled future, and cancelling that again does
     * nothing.
     */
    private ScheduledFuture<?> loginAuthCheckTask;

    private final ApplicationProperties applicationProperties;

    private final ThreadPoolTaskScheduler executor;

    private final LoginModuleService loginModuleService;

    public ControlIDLoginAuthCheckTask(ApplicationProperties applicationProperties,
                                       ThreadPoolTaskScheduler executor, LoginModuleService loginModuleService) {
        this.applicationProperties = applicationProperties;
        this.executor = executor;
        this.loginModuleService = loginModuleService;
        // Scheduling from the constructor means the first login attempt happens one interval after
        // the bean is created.
        restartLoginAuthCheck(true);
    }

    @EventListener
    public void handler(RestartLoginAuthCheckEvent event) {
        restartLoginAuthCheck(true);
    }

    public void restartLoginAuthCheck(boolean registerNewTask) {
        synchronized (waiter) {

            if (loginAuthCheckTask != null) {
                // cancel(true) interrupts a login that is running at that moment, not just future
                // runs.
                loginAuthCheckTask.cancel(true);
            }
            // Passing false only cancels and leaves no task scheduled until a later restart with
            // true.
            if (registerNewTask) {
                log.debug("Registering new login auth check task");
                // With a value of 60000, the first login runs 60 s after scheduling, and each
                // later one 60 s after the previous run finishes, because the delay is fixed
                // rather than the rate.
                loginAuthCheckTask = executor.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        // With scheduleWithFixedDelay, an exception escaping run() would suppress
                        // all later executions, so failures are caught and logged and the next
                        // attempt still occurs.
                        try {
                            loginModuleService.login();
                        }catch (Exception e){
                            log.error("Login auth failure : {}", e.getMessage());
                        }
                    }
                }, Instant.now(Clock.systemUTC()).plusMillis(
                        applicationProperties.getTask().getLoginAuthCheckInMillis()),
                        Duration.ofMillis(applicationProperties.getTask().getLoginAuthCheckInMillis()));
            }
        }
    }
}
