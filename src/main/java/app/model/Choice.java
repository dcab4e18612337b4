/*
 * Three-state answer that starts at NULL until it is set to YES or NO.
 */
package app.model;

public class Choice {
    public enum Answer {NULL, YES, NO}

    public Enum answer = Answer.NULL;
}
