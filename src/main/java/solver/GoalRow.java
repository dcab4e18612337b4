package solver;

import androidx.activity.StringsAndFiles;

import java.util.Arrays;

/**
 * Goal row of the linear system. It stores its variables in an array, and each variable carries a
 * nine-entry coefficient vector. pickPivot compares these vectors from index 8 downward to choose
 * a pivot. updateFromRow substitutes a defining row into the goal, folding in coefficients and the
 * constant and dropping variables whose vectors cancel. addToGoal and removeFromGoal maintain the
 * array, size and each variable's inGoal flag. The shared cursor is repointed at each variable
 * before that variable is read.
 */
public final class GoalRow extends Row {

    /**
     * Only slots 0 to size-1 are live; slots past size may keep stale references.
     */
    public SolverVariable[] goalVariables = new SolverVariable[128];
    /**
     * Scratch copy for reordering, never shorter than goalVariables.
     */
    public SolverVariable[] sortBuffer = new SolverVariable[128];
    public int size = 0;
    public GoalCursor cursor = new GoalCursor();

    /**
     * A view onto one variable; toString prints its nine coefficients followed by the variable.
     */
    public final class GoalCursor {
        public SolverVariable variable;

        @Override
        public final String toString() {
            String str;
            SolverVariable current = this.variable;
            if (current != null) {
                str = "[ ";
                for (int i = 0; i < 9; i++) {
                    str = android.support.v4.media.LogMessages.startMessage(str).append(this.variable.coefficients[i]).append(" ").toString();
                }
            } else {
                str = "[ ";
            }
            return StringsAndFiles.builderOfTwo(str, "] ").append(this.variable).toString();
        }
    }

    public GoalRow(Cache cache) {
        super(cache);
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Returns the pivot, or null when no goal variable qualifies. The first candidate qualifies
     * only if its highest non-zero coefficient is negative. Each later candidate replaces the pick
     * when its first differing coefficient, scanning down from index 8, is smaller. Example:
     * A(idx8 0, idx7 -1) is picked, B(0, -3) beats it at idx7, and C(-0.1, 5) beats B at idx8, so
     * C is returned.
     */
    @Override
    public final SolverVariable pickPivot(boolean[] excluded) {
        boolean better;
        SolverVariable pivot = null;
        int i = -1;
        for (int i2 = 0; i2 < this.size; i2++) {
            SolverVariable candidate = this.goalVariables[i2];
            // excluded is indexed by variable id, so its length must exceed every goal variable's
            // id.
            if (!excluded[candidate.id]) {
                GoalCursor goalCursor = this.cursor;
                goalCursor.variable = candidate;
                int i3 = 8;
                if (i == -1) {
                    // the highest non-zero coefficient decides: a negative one qualifies
                    while (true) {
                        if (i3 < 0) {
                            better = false;
                            break;
                        }
                        float value = goalCursor.variable.coefficients[i3];
                        if (!(value > 0.0f)) {
                            if (!(value < 0.0f)) {
                                i3--;
                                continue;
                            }
                            better = true;
                        } else {
                            better = false;
                        }
                        break;
                    }
                } else {
                    SolverVariable current = this.goalVariables[i];
                    while (true) {
                        if (i3 < 0) {
                            better = false;
                            break;
                        }
                        float currentValue = current.coefficients[i3];
                        float candidateValue = goalCursor.variable.coefficients[i3];
                        // Equal coefficients defer to the next lower index; if all nine are equal
                        // the earlier pick stays.
                        if (candidateValue == currentValue) {
                            i3--;
                        } else {
                            if (candidateValue < currentValue) {
                                better = true;
                                break;
                            }
                            better = false;
                            break;
                        }
                    }
                }
                if (better) {
                    i = i2;
                }
            }
        }
        if (i != -1) {
            pivot = this.goalVariables[i];
        }
        return pivot;
    }

    /**
     * Substitutes row, which defines row.key, into the goal. For each variable in row with
     * coefficient c, c times key's vector is added to the vector of a variable already in the
     * goal, or written to a new variable's vector. The goal constant gains c times row.constant.
     * Finally key is removed. A row with no key changes nothing.
     */
    @Override
    public final void updateFromRow(LinearSystem linearSystem, Row row, boolean propagate) {
        boolean allZero;
        SolverVariable key = row.key;
        if (key == null) {
            return;
        }
        Row.Variables rowVariables = row.variables;
        int count = rowVariables.size();
        for (int i = 0; i < count; i++) {
            SolverVariable variable = rowVariables.getVariable(i);
            float coefficient = rowVariables.getCoefficient(i);
            GoalCursor goalCursor = this.cursor;
            goalCursor.variable = variable;
            allZero = true;
            if (variable.inGoal) {
                for (int i2 = 0; i2 < 9; i2++) {
                    float[] coefficients = goalCursor.variable.coefficients;
                    coefficients[i2] = (key.coefficients[i2] * coefficient) + coefficients[i2];
                    // Sums within 1e-4 of zero snap to 0: key 3 times 0.5 added to -1.5 gives 0,
                    // and if all nine are 0 the variable leaves the goal.
                    if (Math.abs(coefficients[i2]) < 1.0E-4f) {
                        goalCursor.variable.coefficients[i2] = 0.0f;
                    } else {
                        allZero = false;
                    }
                }
                if (allZero) {
                    removeFromGoal(goalCursor.variable);
                }
                // Cleared so that a variable already in the goal is not added again below.
                allZero = false;
            } else {
                // A variable new to the goal gets its vector overwritten, not accumulated.
                for (int i3 = 0; i3 < 9; i3++) {
                    float value = key.coefficients[i3];
                    if (value != 0.0f) {
                        float scaled = value * coefficient;
                        if (Math.abs(scaled) < 1.0E-4f) {
                            scaled = 0.0f;
                        }
                        goalCursor.variable.coefficients[i3] = scaled;
                    } else {
                        goalCursor.variable.coefficients[i3] = 0.0f;
                    }
                }
            }
            // variables not yet in the goal are added to it
            if (allZero) {
                addToGoal(variable);
            }
            // Added once per variable, so constant 3 with coefficients 1 and 2 adds 9.
            this.constant = (row.constant * coefficient) + this.constant;
        }
        // If key is not in the goal, this removal does nothing.
        removeFromGoal(key);
    }

    /**
     * Appends variable, marks it inGoal and registers this row as one of its client equations;
     * there is no duplicate check here.
     */
    public final void addToGoal(SolverVariable variable) {
        int i = this.size + 1;
        SolverVariable[] current = this.goalVariables;
        // Growth doubles goalVariables and makes sortBuffer twice that size, so 128 slots become
        // 256 and 512.
        if (i > current.length) {
            SolverVariable[] grown = Arrays.copyOf(current, current.length * 2);
            this.goalVariables = grown;
            this.sortBuffer = Arrays.copyOf(grown, grown.length * 2);
        }
        SolverVariable[] target = this.goalVariables;
        int i2 = this.size;
        target[i2] = variable;
        int i3 = i2 + 1;
        this.size = i3;
        if (i3 > 1 && target[i3 - 1].id > variable.id) {
            for (int i4 = 0; i4 < this.size; i4++) {
                this.sortBuffer[i4] = this.goalVariables[i4];
            }
            Arrays.sort(this.sortBuffer, 0, this.size, new IdComparator());
            for (int i5 = 0; i5 < this.size; i5++) {
                this.goalVariables[i5] = this.sortBuffer[i5];
            }
        }
        variable.inGoal = true;
        // addClientEquation skips a row already registered.
        variable.addClientEquation(this);
    }

    /**
     * Shifts later entries left over the first exact match, so [a,b,c] minus b gives [a,c] with
     * size 2; an absent variable changes nothing. This row stays in the variable's client
     * equations.
     */
    public final void removeFromGoal(SolverVariable variable) {
        for (int i = 0; i < this.size; i++) {
            if (this.goalVariables[i] == variable) {
                while (i < this.size - 1) {
                    SolverVariable[] goals = this.goalVariables;
                    int next = i + 1;
                    goals[i] = goals[next];
                    i = next;
                }
                this.size--;
                variable.inGoal = false;
                return;
            }
        }
    }

    /**
     * Prints the constant, then each variable through the shared cursor, which is left pointing at
     * the last variable.
     */
    @Override
    public final String toString() {
        String str = StringsAndFiles.builderOfTwo("", " goal -> (").append(this.constant).append(") : ").toString();
        for (int i = 0; i < this.size; i++) {
            this.cursor.variable = this.goalVariables[i];
            str = str + this.cursor + " ";
        }
        return str;
    }
}
