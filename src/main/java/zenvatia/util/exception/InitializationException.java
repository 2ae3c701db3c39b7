/*
 * Checked exception that carries four labelled strings about a startup problem, and optionally a
 * related exception, with a getter for each part.
 */
package zenvatia.util.exception;

/**
 * This exception class is used to report problems on reading an
 * initialization value for classes being initialized at runtime.
 */
public class InitializationException extends Exception {
    private String mySubsystem = null;
    private String myProblem = null;
    private String myDescription = null;
    private String mySolution = null;
    private Exception myException = null;

    /**
     * Only the message is set here, so every getter returns null, including getProblem.
     */
    public InitializationException(String problem) {
        super(problem);
        myProblem = null;
        myDescription = null;
        mySubsystem = null;
        mySolution = null;
        myException = null;
    }

    public InitializationException(String problem, String desc, String subsystem, String solution) {
        // The message lists all four parts, one per tab-indented line, including the solution.
        super("Description:\n\tProblem: " + problem + "\n\tDescription: " + desc + "\n\tSubsystem: " + subsystem + "\n\tSolution: " + solution);
        myProblem = problem;
        myDescription = desc;
        mySubsystem = subsystem;
        mySolution = solution;
        myException = null;
    }

    public InitializationException(String problem, String desc, String subsystem, String solution, Exception exception) {
        // This message leaves out the solution. The given exception is only stored for
        // getException and is not passed to super, so getCause stays null.
        super("Problem: " + problem + "\nDescription: " + desc + "\nSubsystem: " + subsystem);
        myProblem = problem;
        myDescription = desc;
        mySubsystem = subsystem;
        mySolution = solution;
        myException = exception;
    }

    public Exception getException() {
        return myException;
    }

    public String getSubsystem() {
        return mySubsystem;
    }

    public String getProblem() {
        return myProblem;
    }

    public String getDescription() {
        return myDescription;
    }

    public String getSolution() {
        return mySolution;
    }
}
