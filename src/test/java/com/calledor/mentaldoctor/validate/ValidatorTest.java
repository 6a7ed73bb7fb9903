/*
 * Checks `Validator` with `ValidateSet`s built by `VS.create`, each pairing a rule whose `check()`
 * must pass with an action run on failure. It first runs `Validator` the way the login screen
 * does, with one `VRZero` and one `VAToast` per field, counting toasts through Robolectric's
 * `ShadowToast`. It then checks one passing and one failing case for each rule.
 */
package com.calledor.mentaldoctor.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calledor.mentaldoctor.validate.impl.VAToast;
import com.calledor.mentaldoctor.validate.impl.VRBetween;
import com.calledor.mentaldoctor.validate.impl.VRBoolean;
import com.calledor.mentaldoctor.validate.impl.VREmail;
import com.calledor.mentaldoctor.validate.impl.VREmpty;
import com.calledor.mentaldoctor.validate.impl.VREquals;
import com.calledor.mentaldoctor.validate.impl.VRLength;
import com.calledor.mentaldoctor.validate.impl.VRListSize;
import com.calledor.mentaldoctor.validate.impl.VRMax;
import com.calledor.mentaldoctor.validate.impl.VRMin;
import com.calledor.mentaldoctor.validate.impl.VRPassword;
import com.calledor.mentaldoctor.validate.impl.VRPhoneNumber;
import com.calledor.mentaldoctor.validate.impl.VRRegex;
import com.calledor.mentaldoctor.validate.impl.VRZero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job L1: the validate package, Validator as LoginActivity drives it (VRZero + VAToast on each field), and each rule. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    /**
     * Robolectric's `Application` serves as the `Context` the toasts need.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void validationStopsAtTheFirstFailingSetAndRunsOnlyItsAction() {
        List<ValidateSet> sets = new ArrayList<>();
        // `VRZero` gets the field's length, so an empty field gives 0, which fails.
        sets.add(VS.create(new VRZero("".length()), new VAToast(context, "아이디를 입력하세요")));
        sets.add(VS.create(new VRZero("".length()), new VAToast(context, "비밀번호를 입력하세요")));
        // Validation stops at the first failing set, so only one toast appears and it is the ID
        // prompt.
        assertFalse(Validator.validate(sets));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("아이디를 입력하세요", ShadowToast.getTextOfLatestToast());

        // Filled fields pass without a toast; a null rule fails without its action.
        assertTrue(Validator.validate(
                VS.create(new VRZero("a@b.com".length()), new VAToast(context, "id")),
                VS.create(new VRZero("secret".length()), new VAToast(context, "pw"))));
        // A null rule fails without running its action, and the passing sets showed no toast
        // either, so the count is still 1.
        assertFalse(Validator.validate(VS.create(null, new VAToast(context, "never"))));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void eachRulePassesAndFails() {
        // 3 passes and 4 fails between 1 and 3, so the upper bound is inclusive.
        assertTrue(new VRBetween(3, 1, 3).check());
        assertFalse(new VRBetween(4, 1, 3).check());
        assertTrue(new VRBoolean(true).check());
        assertFalse(new VRBoolean(false).check());
        assertTrue(new VREmail("user@mail.co.kr").check());
        // An address with no dot after the @ fails.
        assertFalse(new VREmail("user@mail").check());
        assertTrue(new VREmpty("a").check());
        assertFalse(new VREmpty("").check());
        assertTrue(new VREquals("abc123", "abc123").check());
        // Two null values do not count as equal.
        assertFalse(new VREquals(null, null).check());
        // Length, minimum and maximum all accept a value equal to their limit: 6 against 6 passes,
        // 5 fails.
        assertTrue(new VRLength(6, 6).check());
        assertFalse(new VRLength(5, 6).check());
        assertTrue(new VRListSize(Arrays.asList(1, 2), 1, 3).check());
        // A null list fails even with a minimum of 0.
        assertFalse(new VRListSize(null, 0, 3).check());
        assertTrue(new VRMax(10, 10).check());
        assertFalse(new VRMax(11, 10).check());
        assertTrue(new VRMin(6, 6).check());
        assertFalse(new VRMin(5, 6).check());
        assertTrue(new VRPassword("abc123").check());
        // Six characters pass where five fail.
        assertFalse(new VRPassword("abc12").check());
        assertTrue(new VRPhoneNumber("010-1234-5678").check());
        // The 010 prefix passes while 012 fails.
        assertFalse(new VRPhoneNumber("012-1234-5678").check());
        assertTrue(new VRRegex("2024", "\\d{4}").check());
        // The pattern must match the whole string: "x2024" fails against four digits.
        assertFalse(new VRRegex("x2024", "\\d{4}").check());
        // Only these two cases are checked: -1 passes and 0 fails.
        assertTrue(new VRZero(-1).check());
        assertFalse(new VRZero(0).check());
    }
}
