/*
 * Holds the app's custom permission name as a compile-time string constant, nested under
 * permission.
 */
package burger.food.king.coupons;

public final class Manifest
{
    @SuppressWarnings("UnusedDeclaration")
    public static final class permission
    {
        public static final String C2D_MESSAGE = "burger.food.king.coupons.permission.C2D_MESSAGE";
    }
}
