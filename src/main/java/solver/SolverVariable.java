/*
 * A solver variable: an id, a nine-entry coefficient vector read by goal rows, a final value, and
 * a growable list of the rows (client equations) that use it. setFinalValue and
 * updateRowReferences push a change into every registered row, then empty the list. reset restores
 * the fields for reuse.
 */
package solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable {
    public int id = -1;
    public int definitionId = -1;
    public boolean inGoal;
    public int strength = 0;
    public float constantValue;
    public boolean isFinalValue = false;
    public float[] previousCoefficients = new float[9];
    public float[] coefficients = new float[9];
    /**
     * Starts with 16 slots and doubles when full; only the first clientEquationsCount entries are
     * live.
     */
    public Row[] clientEquations = new Row[16];
    public int clientEquationsCount = 0;
    public int usageInRowCount = 0;
    public int type;

    public SolverVariable(int type) {
        this.type = type;
    }

    /**
     * Appends row unless that same reference is already present, so each row appears at most once.
     */
    public final void addClientEquation(Row row) {
        int i = 0;
        while (true) {
            int i2 = this.clientEquationsCount;
            if (i < i2) {
                if (this.clientEquations[i] != row) {
                    i++;
                } else {
                    return;
                }
            } else {
                Row[] equations = this.clientEquations;
                if (i2 >= equations.length) {
                    this.clientEquations = Arrays.copyOf(equations, equations.length * 2);
                }
                Row[] target = this.clientEquations;
                int i3 = this.clientEquationsCount;
                target[i3] = row;
                this.clientEquationsCount = i3 + 1;
                return;
            }
        }
    }

    @Override
    public final int compareTo(Object obj) {
        // Orders by ascending id; obj must be a SolverVariable or the cast throws.
        return this.id - ((SolverVariable) obj).id;
    }

    /**
     * Shifts later entries left over the first match; a row that isn't registered is ignored.
     */
    public final void removeClientEquation(Row row) {
        int i = this.clientEquationsCount;
        int i2 = 0;
        while (true) {
            if (i2 >= i) {
                return;
            }
            if (this.clientEquations[i2] == row) {
                while (i2 < i - 1) {
                    Row[] equations = this.clientEquations;
                    int i3 = i2 + 1;
                    equations[i2] = equations[i3];
                    i2 = i3;
                }
                this.clientEquationsCount--;
                return;
            }
            i2++;
        }
    }

    /**
     * Stores the value, clears definitionId and lets each client row fold it in through
     * updateFromFinalVariable.
     */
    public final void setFinalValue(LinearSystem linearSystem, float value) {
        this.constantValue = value;
        this.isFinalValue = true;
        int i = this.clientEquationsCount;
        this.definitionId = -1;
        for (int i2 = 0; i2 < i; i2++) {
            this.clientEquations[i2].updateFromFinalVariable(linearSystem, this, false);
        }
        // Rows are unregistered only after all of them have been notified, since the loop runs on
        // the count captured before it.
        this.clientEquationsCount = 0;
    }

    @Override
    public final String toString() {
        return android.support.v4.media.LogMessages.startMessage("").append(this.id).toString();
    }

    /**
     * Each client row substitutes row through updateFromRow, and then the list is emptied.
     */
    public final void updateRowReferences(LinearSystem linearSystem, Row row) {
        int i = this.clientEquationsCount;
        for (int i2 = 0; i2 < i; i2++) {
            this.clientEquations[i2].updateFromRow(linearSystem, row, false);
        }
        this.clientEquationsCount = 0;
    }

    /**
     * Sets type to 5, not the constructor's value, and nulls the live client-equation slots.
     */
    public final void reset() {
        this.type = 5;
        this.strength = 0;
        this.id = -1;
        this.definitionId = -1;
        this.constantValue = 0.0f;
        this.isFinalValue = false;
        int i = this.clientEquationsCount;
        for (int i2 = 0; i2 < i; i2++) {
            this.clientEquations[i2] = null;
        }
        this.clientEquationsCount = 0;
        this.usageInRowCount = 0;
        this.inGoal = false;
        Arrays.fill(this.coefficients, 0.0f);
    }
}
