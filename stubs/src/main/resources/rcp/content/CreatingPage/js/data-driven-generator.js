// Stand-in for the host's page generator: the tab and card markup of the page data
// ([{group, showGroup, items: [{id, label, description, group, iconPath}]}]).
function escapeHtml(s) {
  return String(s == null ? '' : s).replace(/[&<>"']/g, function (c) {
    return { '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;' }[c];
  });
}
function tabId(name) {
  return (name ? String(name) : 'unknown').toLowerCase().replace(/\s+/g, '-');
}
function renderTabs(data, active) {
  return data.map(function (g) {
    return '<button class="tab' + (g === active ? ' active' : '') + '" data-tab-id="' + escapeHtml(tabId(g.group))
      + '" data-group="' + escapeHtml(g.group) + '">' + escapeHtml(g.group) + '</button>';
  }).join('');
}
function renderCards(group) {
  if (!group || !group.items || group.items.length === 0) {
    return '<div class="card-empty">No items available for this group.</div>';
  }
  return group.items.map(function (it) {
    var thumb = it.iconPath ? '<img src="' + escapeHtml(it.iconPath) + '" alt="' + escapeHtml(it.label) + '" style="height:52px">'
      : '<svg viewBox="0 0 80 60" class="icon" style="width:60px;height:45px"><circle class="fill" cx="40" cy="30" r="16"></circle></svg>';
    return '<div class="card' + (it.description ? '' : ' no-description') + '" data-item-id="' + escapeHtml(it.id)
      + '" data-group="' + escapeHtml(it.group) + '" data-label="' + escapeHtml(it.label) + '">'
      + '<div class="thumb">' + thumb + '</div><div class="card-body"><div class="card-title">' + escapeHtml(it.label) + '</div>'
      + (it.description ? '<div class="card-text">' + escapeHtml(it.description) + '</div>' : '') + '</div>'
      + '<button class="pill"' + (group.showGroup ? '' : ' style="display:none"') + '>' + escapeHtml(it.group) + '</button></div>';
  }).join('');
}
