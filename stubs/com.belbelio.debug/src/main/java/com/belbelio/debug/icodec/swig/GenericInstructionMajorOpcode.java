/* Stand-in for the debugger engine's instruction decoder (not served): the classes of instruction the decoder tells apart. */
package com.belbelio.debug.icodec.swig;

public enum GenericInstructionMajorOpcode
{
    gimop_other, gimop_load_store, gimop_branch_imm, gimop_branch_reg, gimop_compare_branch, gimop_test_and_branch,
    gimop_branch_table, gimop_handler_branch, gimop_barrier, gimop_proc_state
}
