package jobs;

/** A running job that a JobHolder keeps (CallbackFunction kind 2). */
public interface JobHandle {
}
