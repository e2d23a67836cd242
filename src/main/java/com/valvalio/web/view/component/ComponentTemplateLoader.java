/*
 * Turns a parsed template into the render tree of a template component. parseTemplate builds the
 * ComponentTemplate from text, asking the component's specification which ids are known and which
 * components take a body. process then walks the tokens once, in order, and a stack of open
 * components decides where each text, component or localized message goes: into the body of the
 * innermost open component, or into loadComponent's outer renders when none is open. Components
 * named by a type in the template are created as implicit components, and each tag's attributes
 * become bindings. Ids declared in the specification but never placed in the template are only
 * logged.
 */
package com.valvalio.web.view.component;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.ILocation;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRender;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.binding.ExpressionBinding;
import org.apache.tapestry.binding.StaticBinding;
import org.apache.tapestry.binding.StringBinding;
import org.apache.tapestry.engine.IPageLoader;
import org.apache.tapestry.engine.IPageSource;
import org.apache.tapestry.engine.ITemplateSource;
import org.apache.tapestry.parse.AttributeType;
import org.apache.tapestry.parse.ComponentTemplate;
import org.apache.tapestry.parse.ITemplateParserDelegate;
import org.apache.tapestry.parse.LocalizationToken;
import org.apache.tapestry.parse.OpenToken;
import org.apache.tapestry.parse.TemplateAttribute;
import org.apache.tapestry.parse.TemplateParseException;
import org.apache.tapestry.parse.TemplateParser;
import org.apache.tapestry.parse.TemplateToken;
import org.apache.tapestry.parse.TokenType;
import org.apache.tapestry.resolver.ComponentSpecificationResolver;
import org.apache.tapestry.spec.IComponentSpecification;
import org.apache.tapestry.spec.IContainedComponent;

/**
 * Builds a template component from its parsed HTML template: the text and the components of the
 * template become the component's outer renders, or the body of the component that encloses them;
 * components declared in the template are created, the template's attributes become their
 * bindings, and localization keys render their messages.
 */
public class ComponentTemplateLoader
{
    /**
     * process uses it only to warn about declared components that the template never places.
     */
    private static final Logger log = Logger.getLogger(ComponentTemplateLoader.class);

    /**
     * The cycle passed to the page loader when implicit components are created.
     */
    private final IRequestCycle cycle;

    /**
     * Creates the components that the template names by type.
     */
    private final IPageLoader pageLoader;

    /**
     * The component being built: it receives the outer renders, owns the declared and implicit
     * components, and supplies the messages for localization keys.
     */
    private final AbstractTempComponent loadComponent;

    private final ComponentTemplate template;

    private final IPageSource pageSource;

    /**
     * Components whose open tag has been read and whose close tag has not, innermost last; the top
     * one receives every render read until its matching close.
     */
    private final List<IComponent> stack = new ArrayList<IComponent>();

    /**
     * Ids already placed, so an id placed twice is refused and declared ids never placed can be
     * reported; each loader gets one process call, since a second call would find every id here
     * and fail at the first open tag.
     */
    private final Set<String> seenIds = new HashSet<String>();

    public ComponentTemplateLoader(IRequestCycle cycle, IPageLoader pageLoader, AbstractTempComponent loadComponent,
            ComponentTemplate template, IPageSource pageSource)
    {
        this.cycle = cycle;
        this.pageLoader = pageLoader;
        this.loadComponent = loadComponent;
        this.template = template;
        this.pageSource = pageSource;
    }

    /**
     * Parses template text (HTML with jwcid attributes) for the component; blank text gives an
     * empty template.
     */
    public static ComponentTemplate parseTemplate(final IRequestCycle cycle, final IComponent component, String text)
    {
        // Null text is read as empty, which parses into a template with no tokens.
        char[] data = (text == null ? "" : text).toCharArray();
        ITemplateParserDelegate delegate = new ITemplateParserDelegate()
        {
            // The parser asks whether an id names a component declared in the component's
            // specification.
            public boolean getKnownComponent(String componentId)
            {
                return component.getSpecification().getComponent(componentId) != null;
            }

            public boolean getAllowBody(String componentId, ILocation location)
            {
                // For a declared id, whether the declared component's specification accepts a
                // body.
                return component.getComponent(componentId).getSpecification().getAllowBody();
            }

            public boolean getAllowBody(String libraryId, String type, ILocation location)
            {
                // For a component named by library and type in the template, the type's
                // specification is resolved in the component's namespace to learn whether it
                // accepts a body.
                ComponentSpecificationResolver resolver = new ComponentSpecificationResolver(cycle);
                resolver.resolve(cycle, component.getNamespace(), libraryId, type, location);
                return resolver.getSpecification().getAllowBody();
            }
        };
        try
        {
            // The template keeps the raw characters alongside the tokens; parse locations are
            // reported against the component's specification location.
            return new ComponentTemplate(data, new TemplateParser().parse(data, delegate, component.getSpecification()
                    .getSpecificationLocation()));
        }
        catch (TemplateParseException e)
        {
            // Parse errors become runtime errors carrying the component's extended id and the
            // location of the error.
            throw new ApplicationRuntimeException(Tapestry.format("DefaultTemplateSource.unable-to-parse-template", component
                    .getExtendedId()), component, e.getLocation(), e);
        }
    }

    public void process()
    {
        // Tokens are handled strictly in template order, because the stack at each point decides
        // where a render lands.
        for (int i = 0; i < template.getTokenCount(); i++)
        {
            TemplateToken token = template.getToken(i);
            TokenType type = token.getType();
            if (type == TokenType.TEXT)
            {
                // Text tokens render themselves, so they are added as they are.
                addRender((IRender) token);
            }
            else if (type == TokenType.OPEN)
            {
                open((OpenToken) token);
            }
            else if (type == TokenType.CLOSE)
            {
                // A close tag with nothing open has no matching open tag.
                if (stack.isEmpty())
                    throw new ApplicationRuntimeException(Tapestry.getMessage("BaseComponent.unbalanced-close-tags"), loadComponent,
                            token.getLocation(), null);
                // Closing pops only the innermost component; the close token is not compared with
                // the open one here.
                stack.remove(stack.size() - 1);
            }
            else if (type == TokenType.LOCALIZATION)
            {
                // A localization key becomes a render that looks up its message when the page
                // renders, not now.
                addRender(new LocalizedStringRender((LocalizationToken) token));
            }
        }
        // A component still open after the last token means its close tag is missing.
        if (!stack.isEmpty())
            throw new ApplicationRuntimeException(Tapestry.getMessage("BaseComponent.unbalance-open-tags"), loadComponent, null, null);
        // Declared ids absent from the template only log a warning and the component is still
        // built; a specification declaring a and b with only a in the template gives one warning
        // naming b.
        for (Object id : loadComponent.getSpecification().getComponentIds())
        {
            if (!seenIds.contains(id))
                log.warn(Tapestry.format("BaseComponent.missing-component-spec-single", loadComponent.getExtendedId()) + " " + id);
        }
    }

    /** Adds to the enclosing component's body, or to the outer renders at the top level. */
    private void addRender(IRender render)
    {
        // Outside any open component, for example text before the first component tag, the render
        // is part of the template component's own output.
        if (stack.isEmpty())
        {
            loadComponent.addOuter(render);
            return;
        }
        // Otherwise it belongs to the innermost open component, which must accept a body; text or
        // a component inside a bodyless component fails here.
        IComponent active = stack.get(stack.size() - 1);
        if (!active.getSpecification().getAllowBody())
            throw new ApplicationRuntimeException(Tapestry.getMessage("BaseComponentTemplateLoader.bodyless-component"), active,
                    null, null);
        active.addBody(render);
    }

    private void open(OpenToken token)
    {
        String id = token.getId();
        IComponent component;
        // Without a type the id must be a component declared in the specification, fetched from
        // loadComponent.
        if (token.getComponentType() == null)
        {
            component = loadComponent.getComponent(id);
        }
        else
        {
            // With a type the id must not also be declared, or the same id would be defined twice;
            // the error names both locations.
            IContainedComponent declared = loadComponent.getSpecification().getComponent(id);
            if (declared != null)
                throw new ApplicationRuntimeException(Tapestry.format("BaseComponentTemplateLoader.dupe-component-id", id, token
                        .getLocation(), declared.getLocation()), loadComponent, token.getLocation(), null);
            // The implicit component is created with loadComponent as its container.
            component = pageLoader.createImplicitComponent(cycle, loadComponent, id, token.getComponentType(), token.getLocation());
        }
        // Set.add answers false when the id was already placed, whether it is declared or
        // implicit.
        if (!seenIds.add(id))
            throw new ApplicationRuntimeException(Tapestry.format("BaseComponent.multiple-component-references", loadComponent
                    .getExtendedId(), id), loadComponent, token.getLocation(), null);
        // The component is added before it is pushed, so it becomes part of its enclosing
        // component's body (or of the outer renders), not of its own.
        addRender(component);
        addTemplateBindings(component, token);
        // Pushed last, so text up to its close tag goes into its body.
        stack.add(component);
    }

    /**
     * The template's attributes bind the component's parameters: an ognl: expression, a message:
     * key or a literal. A literal never replaces a binding of the specification, nor is it given to
     * a component that takes no informal parameters or for a reserved name; an expression or key
     * in those places is an error.
     */
    @SuppressWarnings("unchecked")
    private void addTemplateBindings(IComponent component, OpenToken token)
    {
        IComponentSpecification spec = component.getSpecification();
        Map<String, TemplateAttribute> attributes = token.getAttributesMap();
        if (attributes != null)
        {
            for (Map.Entry<String, TemplateAttribute> entry : attributes.entrySet())
            {
                String name = entry.getKey();
                TemplateAttribute attribute = entry.getValue();
                AttributeType type = attribute.getType();
                boolean literal = type == AttributeType.LITERAL;
                boolean formal = spec.getParameter(name) != null;
                // Holds the message key of the first rule the attribute breaks, or stays null when
                // it may be bound.
                String problem = null;
                // Order of checks: a name that is not a formal parameter is refused first when
                // informal parameters are not allowed, then when it is reserved; any name already
                // bound, for example by the specification, is a duplicate.
                if (!formal && !spec.getAllowInformalParameters())
                    problem = "BaseComponent.template-expression-for-informal-parameter";
                else if (!formal && spec.isReservedParameterName(name))
                    problem = "BaseComponent.template-expression-for-reserved-parameter";
                else if (component.getBinding(name) != null)
                    problem = type == AttributeType.LOCALIZATION_KEY ? "BaseComponent.dupe-string" : "BaseComponent.dupe-template-expression";
                // A literal that breaks a rule is dropped silently: class="x" on a component that
                // takes no informal parameters is ignored, while an ognl: expression in the same
                // place fails.
                if (problem != null && literal)
                    continue;
                if (problem != null)
                    throw new ApplicationRuntimeException(Tapestry.format(problem, name, component.getExtendedId(), loadComponent
                            .getExtendedId()), component, token.getLocation(), null);
                IBinding binding;
                // The binding kind follows the attribute's type: expressions are evaluated against
                // loadComponent, message keys resolve in loadComponent's messages, and anything
                // else is a fixed string.
                if (type == AttributeType.OGNL_EXPRESSION)
                    binding = new ExpressionBinding(pageSource.getResourceResolver(), loadComponent, attribute.getValue(), token
                            .getLocation());
                else if (type == AttributeType.LOCALIZATION_KEY)
                    binding = new StringBinding(loadComponent, attribute.getValue(), token.getLocation());
                else
                    binding = new StaticBinding(attribute.getValue(), token.getLocation());
                component.setBinding(name, binding);
            }
        }
        // When the component declares the template-tag parameter and nothing bound it yet, it gets
        // the template's tag name, such as "div" for a div carrying the jwcid; an attribute of
        // that name takes precedence.
        String templateTag = ITemplateSource.TEMPLATE_TAG_PARAMETER_NAME;
        if (spec.getParameter(templateTag) != null && component.getBinding(templateTag) == null)
            component.setBinding(templateTag, new StaticBinding(token.getTag(), token.getLocation()));
    }

    /** Renders a localization key's message, raw or escaped, in a span when it has attributes. */
    private class LocalizedStringRender implements IRender
    {
        private final LocalizationToken token;

        LocalizedStringRender(LocalizationToken token)
        {
            this.token = token;
        }

        @SuppressWarnings("unchecked")
        public void render(IMarkupWriter writer, IRequestCycle cycle)
        {
            // Nothing is written while the cycle rewinds a form.
            if (cycle.isRewinding())
                return;
            Map<String, String> attributes = token.getAttributes();
            // Any attributes on the tag wrap the message in a span that carries them; with none
            // the message is written bare.
            boolean span = attributes != null && !attributes.isEmpty();
            if (span)
            {
                writer.begin("span");
                for (Iterator<Map.Entry<String, String>> it = attributes.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry<String, String> entry = it.next();
                    writer.attribute(entry.getKey(), entry.getValue());
                }
            }
            // The key is looked up in loadComponent's messages at render time, not in those of any
            // enclosing component.
            String message = loadComponent.getMessage(token.getKey());
            // Raw messages are written unescaped, so their markup reaches the page; otherwise
            // markup characters are escaped, so "a<b" with a class attribute x becomes <span
            // class="x">a&lt;b</span>.
            if (token.isRaw())
                writer.printRaw(message);
            else
                writer.print(message);
            // The span is closed only when it was opened.
            if (span)
                writer.end();
        }
    }
}
