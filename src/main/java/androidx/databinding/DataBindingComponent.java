package androidx.databinding;

/**
 * The component that bindings receive; this app binds no instance adapters, so it has no members.
 */
public interface DataBindingComponent {
}
