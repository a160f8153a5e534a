package androidx.databinding;

/**
 * The app's binding adapters are all static, so a component supplies none.
 */
public interface DataBindingComponent {
}
