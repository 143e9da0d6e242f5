package com.dranelor.amoghprogress.structure;

import com.dranelor.amoghprogress.spl_trans.SpoolMovementCategory;

/**
 * One structure movement category, as listed by GetStrMoveCategories: the same fields as a spool
 * movement category.
 */
public class StructureMovementCat extends SpoolMovementCategory {
}
