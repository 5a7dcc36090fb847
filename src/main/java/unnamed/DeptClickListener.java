package unnamed;

/**
 * A department chosen in the "more departments" grid: deptId is the sub-department's id (0 for
 * the "more" cell) and id its parent department's id.
 */
public interface DeptClickListener {
    void onDeptClick(int deptId, int id);
}
